package ai.ixsabex.text

/**
 * Czech text normalizer for ElevenLabs speech synthesis. Spells out phone numbers, crowns,
 * gigabytes and other numbers in Czech words and transcribes selected words and abbreviations.
 */
object ElevenLabsCzNormalizer : SpeechTextNormalizer {

    // Basic units and teens
    private val units = listOf(
        "nula", "jedna", "dva", "tři", "čtyři", "pět", "šest", "sedm", "osm", "devět"
    )
    private val teens = listOf(
        "deset", "jedenáct", "dvanáct", "třináct", "čtrnáct", "patnáct", "šestnáct", "sedmnáct", "osmnáct", "devatenáct"
    )
    private val tens = listOf(
        "", "", "dvacet", "třicet", "čtyřicet", "padesát", "šedesát", "sedmdesát", "osmdesát", "devadesát"
    )
    private val hundreds = listOf(
        "", "sto", "dvěstě", "třista", "čtyřista", "pětset", "šestset", "sedmset", "osmset", "devětset"
    )
    /**
     * Entries are applied in map order. The SMS and MMS patterns have no trailing boundary, so
     * they also rewrite the start of longer words.
     */
    private val wordTranscriptions = mapOf(
        Regex("\\bSMS", RegexOption.IGNORE_CASE) to "esemes",
        Regex("\\bMMS", RegexOption.IGNORE_CASE) to "ememes",
        Regex("\\bAI\\b", RegexOption.IGNORE_CASE) to "ej áj", // initialism
        Regex("\\bnashledanou\\b") to "naschledanou",
        Regex("\\bnashle\\b") to "naschle",
        Regex("\\bNashledanou\\b") to "Naschledanou",
        Regex("\\bNashle\\b") to "Naschle",
        Regex("\\b00\\s*420\\b") to "nula nula čtyřistadvacet",
        Regex("\\bČR\\b", RegexOption.IGNORE_CASE) to "čé er",
    )

    /**
     * Only handles values from 0 to 999. Larger values return a fixed English sentence, and
     * negative values throw because the lists are indexed directly.
     */
    private fun numberToWords(number: Int): String {
        return when {
            number < 10 -> units[number]
            number < 20 -> teens[number - 10]
            // Tens and units are joined without a space, so 42 becomes "čtyřicetdva".
            number < 100 -> tens[number / 10] + if (number % 10 != 0) units[number % 10] else ""
            number < 1000 -> hundreds[number / 100] + (if (number % 100 != 0) numberToWords(number % 100) else "")
            else -> "Number too large to handle in this example"
        }
    }

    private fun fractionalToWords(number: String): String {
        val parts = number.split(",")

        val integerPart = parts[0].toInt()
        // A decimal part of only zeros, or none at all, parses to 0, so "5,00" is read the same as
        // "5".
        val decimalPart = parts.getOrNull(1)?.toIntOrNull() ?: 0

        val integerPartInWords = numberToWords(integerPart)

        return if (decimalPart == 0) {
            integerPartInWords
        } else {
            var decimalPartInWords = numberToWords(decimalPart)
            // Leading zeros are lost by toInt, so they are spoken back in. For example "3,05"
            // becomes "tři celé nula pět".
            if (parts.size > 1 && parts[1].startsWith("00")) {
                decimalPartInWords = "nula nula $decimalPartInWords"
            } else if (parts.size > 1 && parts[1].startsWith("0")) {
                decimalPartInWords = "nula $decimalPartInWords"
            }

            // Determine correct ending for 'celý/celá/celých'
            val integerForm = when {
                // 0 and 1 take the singular "celá". For example "1,5" is read "jedna celá pět".
                integerPart == 1 || integerPart == 0 -> "celá"
                integerPart in 2..4 -> "celé"
                else -> "celých"
            }

            "$integerPartInWords $integerForm $decimalPartInWords"
        }
    }

    private fun replaceGigabytesWithCzechNames(text: String): String {
        // Regular expression to find numbers followed by "GB"; like other numbers, one of more
        // than three digits is left as it is
        val regex = Regex("\\b(\\d{1,3}(,\\d{1,3})?)\\s*GB")

        return regex.replace(text) { matchResult ->
            val match = matchResult.value // Capture the whole match
            val numberPart = match.replace(Regex("\\s*GB$"), "") // Remove " GB" from the match

            // Convert the number part into words
            val czechNumber = fractionalToWords(numberPart)

            val number = numberPart.replace(",",".").toDouble()
            val wholeNumber = number.toInt()
            val fractionalPart = number - wholeNumber

            // The explicit returns for 1 and 2 bypass czechNumber because gigabajt is masculine
            // ("jeden", "dva"). The generic path would instead give "jedna".
            val numberSuffix = when {
                // Handle fractional values
                fractionalPart > 0 -> "gigabajtů"

                // Handle 1 GB
                number == 1.0 -> return@replace "jeden gigabajt"

                // Handle 2 GB
                number == 2.0 -> return@replace "dva gigabajty"

                // Handle 2 - 4.9 GB
                number in 2.0..4.9 -> "gigabajty"

                // Handle 0 GB and 5 GB or more
                else -> "gigabajtů"
            }

            // Return the Czech word form
            "$czechNumber $numberSuffix".trim()
        }
    }


    private fun replaceCrownsWithCzechNames(text: String): String {
        // Regular expression to find numbers followed by "kč"; like other numbers, one of more
        // than three digits is left as it is
        val regex = Regex("\\b(\\d{1,3}(,\\d{1,2})?)\\s*([K|k]č|korun[y|u]*)")

        return regex.replace(text) { matchResult ->
            val numberPart = matchResult.groupValues[1] // Capture the numeric part
            val parts = numberPart.split(",") // Split into integer and fractional parts

            val integerPart = parts[0].toInt()
            val decimalPart = parts.getOrNull(1)?.toIntOrNull() ?: 0

            val integerPartInWords = when {
                // Koruna is feminine, so 1 and 2 need "jednu" and "dvě" rather than the generic
                // "jedna" and "dva".
                integerPart == 1 -> "jednu korunu"
                integerPart == 2 -> "dvě koruny"
                integerPart in 3..4 -> "${numberToWords(integerPart)} koruny"
                else -> "${numberToWords(integerPart)} korun"
            }

            val decimalPartInWords = when {
                decimalPart != 0 -> {
                    // A single digit after the comma means tens of haléřů
                    if (parts.size > 1 && parts[1].length == 1) {
                        "${numberToWords(decimalPart*10)} haléřů"
                    } else {
                        when {
                            decimalPart == 1 -> "jeden haléř"
                            decimalPart == 2 -> "dva haléře"
                            decimalPart in 3..4 -> "${numberToWords(decimalPart)} haléře"
                            else -> "${numberToWords(decimalPart)} haléřů"
                        }
                    }
                }

                else -> null // No decimal part or only zeros after the comma, treat as integer
            }

            if (decimalPartInWords != null) {
                "$integerPartInWords a $decimalPartInWords"
            } else {
                integerPartInWords // If decimal part was zero, treat as integer
            }
        }
    }

    private fun replaceNumbersWithCzechNames(text: String): String {
        // A leading "+" takes only the digits right after it. Any other number needs a word
        // boundary and has at most three digits, optionally followed by a comma and up to three
        // decimal digits.
        val regex = Regex("([+]\\d{1,3}|(?<=\\b)\\d{1,3}(,\\d{1,3})?\\b)")
        return regex.replace(text) { matchResult ->
            val numberStr = matchResult.value.filter { it != '+' } // Remove '+' for processing
            val czechNumber = fractionalToWords(numberStr)

            // If the original match starts with "+", add "plus " prefix to the Czech words
            val prefix = if (matchResult.value.startsWith("+")) "plus " else ""
            prefix + czechNumber // Concatenate "plus " with the Czech word form
        }
    }

    private fun replacePhoneNumbersWithCzechNames(text: String): String {
        // Matches nine digits grouped 3-3-3 or 3-2-2-2, each group optionally separated by a space
        // or hyphen, with an optional +420 prefix. The prefix digits stay in the match, so "+420
        // 123 456 789" is read as "plus čtyřistadvacet jednostodvacettři ...".
        val regex = Regex("(\\+420(\\s|-)?)?(\\d{3}(\\s|-)?\\d{3}(\\s|-)?\\d{3}|\\d{3}(\\s|-)?\\d{2}(\\s|-)?\\d{2}(\\s|-)?\\d{2})")
        return regex.replace(text) { matchResult ->
            // Digits are always read in groups of three, keeping leading zeros
            val phoneNumber = matchResult.value.filter { it.isDigit() }
            // All digits, including the 420 prefix, are regrouped by three, so a 3-2-2-2 number is
            // read as 3-3-3. For example "123 45 67 89" is read as "123", "456", "789".
            val czechNumberList = phoneNumber.chunked(3).map {
                var numberInWords = numberToWords(it.toInt())
                // numberToWords drops leading zeros ("007" becomes 7), so they are spoken
                // explicitly. A group of "000" becomes "nula nula nula".
                if (it.startsWith("00")) {
                    numberInWords = "nula nula $numberInWords"
                } else if (it.startsWith("0")) {
                    numberInWords = "nula $numberInWords"
                }

                // The group in words, without surrounding spaces
                numberInWords.trim()
            }
            val prefix = if(matchResult.value.startsWith("+"))"plus " else ""
            prefix + czechNumberList.joinToString(" ")
        }
    }

    private fun transcribeWords(text: String): String = wordTranscriptions.entries.fold(text) { acc, (regex, replacement) ->
        acc.replace(regex, replacement)
    }

    /**
     * Order matters: phone numbers run first so their digit groups are not read as separate small
     * numbers, and crowns and gigabytes run before the generic number pass so their units still
     * follow a digit when matched.
     */
    override fun normalize(text: String): String = text
        .let(GeneralSpeechTextNormalizer::stripStartEndTrailingCharacter)
        .let(this::replacePhoneNumbersWithCzechNames)
        .let(this::replaceCrownsWithCzechNames)
        .let(this::replaceGigabytesWithCzechNames)
        .let(this::replaceNumbersWithCzechNames)
        .let(this::transcribeWords)
}
