/*
 * Only Reset events report true; every other ClientEvent, BargeIn included, yields false.
 */
package ai.ixsabex.client

val ClientEvent.shouldCancelPrevious: Boolean
    get() = this is ClientEvent.Reset
