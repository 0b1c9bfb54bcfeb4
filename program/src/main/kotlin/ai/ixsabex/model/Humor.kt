package ai.ixsabex.model

/**
 * How a persona jokes: its style, the kind of jokes and their favourite topics.
 */
data class Humor(val type: HumorType, val technique: String, val topics: String) {

    companion object {
        /**
         * This is the fallback humor, an affiliative style with blank technique and blank topics.
         */
        val default = Humor(HumorType.AFFILIATIVE, "", "")
    }
}

/**
 * The four styles of humor.
 */
enum class HumorType {
    AFFILIATIVE, SELF_ENHANCING, AGGRESSIVE, SELF_DEFEATING
}
