package ai.ixsabex.model.node

import ai.ixsabex.pipeline.function.PromptFunction
import ai.ixsabex.pipeline.function.StartCodeFunction
import ai.ixsabex.type.Ref
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * A node of an asset's flow. In JSON the property "type" names its class, e.g.
 * `{"type": "DialogueNode", "ref": "n1", …}`; the R* nodes are built at run time and never read.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(
    JsonSubTypes.Type(ActionNode::class), JsonSubTypes.Type(ActivityNode::class),
    JsonSubTypes.Type(CustomInteractionNode::class), JsonSubTypes.Type(DialogueNode::class),
    JsonSubTypes.Type(DialogueV2Node::class), JsonSubTypes.Type(EndNode::class),
    JsonSubTypes.Type(EnterNode::class), JsonSubTypes.Type(ExitNode::class),
    JsonSubTypes.Type(FunctionNode::class), JsonSubTypes.Type(InputNode::class),
    JsonSubTypes.Type(SpeechNode::class), JsonSubTypes.Type(SubDialogueNode::class)
)
/**
 * A class missing from JsonSubTypes cannot be read from JSON, because the "type" value is matched
 * only against the listed names.
 */
interface Node {
    val ref: Ref
    val name: String
}

/**
 * A node that starts an interaction with the user.
 */
interface InteractionNode : Node

/**
 * A node that follows another one in the flow; [prevRef] is null for the first.
 */
interface DependentNode : Node {
    val prevRef: Ref?
}

/**
 * A node that runs another asset, e.g. a dialogue.
 */
interface AssetRefNode : Node {
    /**
     * The asset this node runs; a SubDialogueNode comes back to its flow once that asset exits.
     */
    val assetRef: Ref
}

/**
 * A node as a running conversation uses it, built from its source node.
 */
interface RNode : Node {
    /**
     * Declared again because RNode does not extend DependentNode, so running nodes keep the link
     * to their predecessor themselves.
     */
    val prevRef: Ref?
}

/**
 * A running interaction unit node: its start prompt and start code are functions of the
 * conversation.
 */
interface RInteractionUnitNode : InteractionUnitNode<PromptFunction, StartCodeFunction, Ref>
