/*
 * Checks that a name is 2 to 30 Unicode letters.
 */
package ai.ixsabex.client.common

object Validator {
    fun isNameValid(entry: String): Boolean {
        val regex = Regex("^\\p{L}{2,30}$")
        return regex.matches(entry)
    }
}
