/*
 * Pairs a document's text segments with a metadata map that is given its name when built.
 */
package ai.ixsabex.asset

class KnowledgeDocument(
    val name: String,
    val ext: String,
    val metadata: MutableMap<String, Any>,
    val segments: List<TextSegment>
) {
    init {
        // Writes into the caller's map, replacing any existing "name" entry.
        metadata["name"] = name
    }

    /**
     * The segments one to a line.
     */
    val text get() = segments.joinToString("\n") { it.text }
}
