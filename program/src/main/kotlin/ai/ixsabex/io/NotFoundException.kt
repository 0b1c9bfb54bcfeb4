package ai.ixsabex.io

/**
 * A resource that a storage does not hold, e.g. a missing asset file.
 */
class NotFoundException(message: String) : Exception(message)
