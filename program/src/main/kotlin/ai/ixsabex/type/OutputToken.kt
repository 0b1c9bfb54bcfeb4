package ai.ixsabex.type

import java.util.UUID

/**
 * A reply token of a session's turn.
 */
class OutputToken(override val sessionId: UUID, override val turnId: UUID?, text: String) : Token(text), OutputElement
