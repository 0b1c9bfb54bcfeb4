/*
 * Pairs an origin Ref with a target Ref, and two pairs are equal when both fields match.
 */
package ai.ixsabex.dto

import ai.ixsabex.type.Ref

data class OriginTargetRef(
    val origin: Ref,
    val target: Ref
)
