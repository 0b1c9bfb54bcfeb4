/*
 * Extends KnowledgeBase with deploying knowledge assets and undeploying them by reference.
 */
package ai.ixsabex.service

import ai.ixsabex.ai.KnowledgeBase
import ai.ixsabex.asset.Knowledge
import ai.ixsabex.type.Ref

interface KnowledgeService : KnowledgeBase {

    fun deploy(knowledge: Knowledge)

    fun undeploy(ref: Ref)
}
