/*
 * Base class for source-side assets, implementing both Asset and Sortable.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.Ref
import ai.ixsabex.util.Logger

abstract class SourceAsset : Asset, Sortable {

    /**
     * Marked final, so every subclass shares this reassignable ref and none can redefine it.
     */
    final override var ref = Ref("")

}
