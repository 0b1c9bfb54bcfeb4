/*
 * Typed contract: start prompt, start code, asset reference, manager name.
 */
package ai.ixsabex.model.node

interface InteractionUnitNode<SP, SC, AR>: InteractionNode {
    val startPrompt: SP?
    val startCode: SC?
    val assetRef: AR
    val manager: String
}
