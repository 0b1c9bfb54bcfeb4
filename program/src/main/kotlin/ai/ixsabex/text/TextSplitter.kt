/*
 * Splits a stream of text tokens into sentence-like segments. Each token is paired with its
 * successor and appended to one shared StringBuilder. The buffered text is then searched for its
 * first separator character. Dots that should not end a sentence are first masked as '∯' by a list
 * of patterns, including abbreviation and month lists read from classpath resources. A split waits
 * while the next token is blank or would move the first separator, masking tokens and hashtags
 * flush the whole buffer, and after the last token the buffer is drained.
 */
package ai.ixsabex.text

import ai.ixsabex.type.MaskingText
import ai.ixsabex.type.Text
import ai.ixsabex.type.Token
import ai.ixsabex.util.Logger
import ai.ixsabex.util.LoggerDelegate
import reactor.core.publisher.Flux
import reactor.core.publisher.Mono

object TextSplitter {
    private val logger: Logger by LoggerDelegate()

    /**
     * Matches a run of two or more dots; group 1 holds every dot but the last.
     */
    private val multipleDots = Regex("([.]+)[.]")

    /**
     * A lowercase word after the dot shows the number did not end a sentence, so that dot is
     * masked.
     */
    private val numberWithDotAndLowercaseWord = Regex("(\\d+)\\.(\\s+[a-zàáâäæãåāçćčďèéêëěēėęìíîïīįłñńòóôöøōõßřśšťùúûüūÿýżźžà-ÿ]+)")

    private val wordWithDotAndLowercaseWord = Regex("(\\w+)\\.(\\s+[a-zàáâäæãåāçćčďèéêëěēėęìíîïīįłñńòóôöøōõßřśšťùúûüūÿýżźžà-ÿ]+)")

    /**
     * The '∯' alternative still matches dots an earlier pattern already masked; the year part is
     * an apostrophe, two digits or four digits.
     */
    private val dateYearRegex = Regex("\\b(\\d{1,2})[.∯](\\s?\\d{1,2})[.∯](\\s*)([']|[']?\\d{2}|\\d{4})")

    private val shortDateRegex = Regex("\\b(\\d{1,2})[.∯](\\s?\\d{1,2})")

    /**
     * Only non-empty whitespace matches, so an empty lookahead token never counts as blank.
     */
    private val blankTokenRegex = Regex("^\\s+$")

    /**
     * Decimal numbers: "3.14" becomes "3∯14".
     */
    private val numberRegex = Regex("(\\d+)\\.(\\d+)")

    private val initialsRegex = Regex("\\b[A-ZÀÁÂÄÆÃÅĀÇĆČĎÈÉÊËĚĒĖĘÌÍÎÏĪĮŁÑŃÒÓÔÖØŌÕŘŚŠŤÙÚÛÜŪŸÝŻŹŽÀ-Ÿ]\\.")

    private val urlRegex = Regex("[a-zA-Z][-a-zA-Z0-9@:%._\\+~#=]{0,255}\\.[a-zA-Z][a-zA-Z0-9()]{0,5}\\b([.][-a-zA-Z0-9()@:%_\\+~#?&//=]+)*")

    /**
     * Both resources are read once, on first use of the object; a missing resource fails with a
     * NullPointerException from the non-null assertion.
     */
    private val abbreviationsInputStream = TextSplitter::class.java.getResourceAsStream("/abbreviations.txt")
    private val abbreviations = abbreviationsInputStream!!.bufferedReader().readLines()
    /**
     * Each line is escaped and taken literally, anchored at a word start and matched ignoring
     * case.
     */
    private val abbreviationsRegex = Regex(abbreviations.joinToString(separator = "|") { "\\b${Regex.escape(it)}" }, RegexOption.IGNORE_CASE)

    private val monthsInputStream = TextSplitter::class.java.getResourceAsStream("/months.txt")
    private val monthNames = monthsInputStream!!.bufferedReader().readLines()
    private val monthsRegex = Regex("\\d+\\.\\s*(" + monthNames.joinToString(separator = "|") { "\\b${Regex.escape(it)}\\b" } + ")", RegexOption.IGNORE_CASE)

    private val bracketText = Regex("\\([^)]*\\)")

    private val quotedText = Regex("\"[^\"]*\"")

    private val hashtagPattern = Regex("#\\w+")

    /**
     * A masked dot followed only by whitespace at the end of the text.
     */
    private val lastRealCharacterIsDot = Regex("∯\\s*$")

    /**
     * Each replacement swaps one character for one, so indices in the result match the input.
     */
    private fun replaceNotSeparatingDots(text: String): String {
        // Patterns run in this order, and later ones see dots the earlier ones already masked.
        val regexList = listOf(urlRegex,
            bracketText,
            quotedText,
            abbreviationsRegex,
            initialsRegex,
            monthsRegex,
            numberWithDotAndLowercaseWord,
            wordWithDotAndLowercaseWord,
            dateYearRegex,
            shortDateRegex,
            numberRegex)

        var textToAnalyze  = text

        regexList.forEach {
            regex -> textToAnalyze =  replaceDotsWithSpecialChar(textToAnalyze, regex)
        }

        // "Wait..." becomes "Wait∯∯.", so only the last dot of a run can separate.
        return multipleDots.replace(textToAnalyze) { "∯".repeat(it.groupValues[1].length) + "." }
    }

    /**
     * Takes a stream of tokens and returns the text segments separated by the given separators
     * (the default segment separators when none are given).
     */

    fun segments(tokens: Flux<out Token>, separators: List<Char> =  segmentSeparators): Flux<Text> {
        fun Token.addEmptyStringIfMaskingText(): Flux<Token> {
            return when (this) {
                is MaskingText -> Flux.concat(
                    Mono.just(this), Mono.just(Token(""))
                )
                else -> {
                    Flux.just(this)
                }
            }
        }

        // Each MaskingText gets an empty token after it, so the masking token's lookahead is empty
        // and the real next token becomes the lookahead of that empty token.
        val preProcessedTokenStream = tokens.map { it.addEmptyStringIfMaskingText() }.flatMap { it }
        // buffer(2, 1) makes sliding windows; the final window holds one token, so a null next
        // marks end of stream.
        return preProcessedTokenStream.buffer(2, 1).concatMap { list ->
            val currentToken = list[0]
            val nextToken = list.getOrNull(1)
            Mono.just(Pair(currentToken, nextToken))
        }.scan(Triple(StringBuilder(),"", listOf<Text>())) { (builder, _, _), (currentToken, nextItem) ->
            val (_,segment,_ ) =  splitToSegments(builder, currentToken, nextItem, separators)
            val resultList = mutableListOf<Text>()
            // A segment ending in '|' is not emitted.
            if (segment.isNotEmpty() && !segment.endsWith('|')) {
                resultList.add(Text(segment))
            }
            // After the last token the builder is drained by repeated splits with an empty token.
            // The loop stops when a split returns no text; a remainder with no separator is then
            // emitted as the last segment.
            if(nextItem == null && builder.isNotEmpty()) {
                while (builder.isNotEmpty()) {
                    val (_,remainText, _) = splitToSegments(builder, Token(""), null, separators)
                    if(remainText.isEmpty()) {
                        if (builder.isNotBlank()) resultList.add(Text(builder.toString()))
                        builder.setLength(0)
                        break
                    }
                    resultList.add(Text(remainText))
                }
            }
            Triple(builder, segment, resultList)
        }.flatMapIterable { (_, _, resultList) ->  resultList }
    }


    /**
     * Split function which checks if the leftover text is a segment candidate or not.
     */
    private fun splitToSegments(builder: StringBuilder, currentToken: Token, nextToken: Token?, separators: List<Char>,): Triple<StringBuilder, String, String> {
        // The second element of the result is the cut text, and an empty string means no segment
        // yet; the third element is always empty.
        val currentTokenText = currentToken.text

        if (currentTokenText.isNotEmpty()) {
            builder.append(currentTokenText)
        }

        var textToAnalyze = replaceNotSeparatingDots(builder.toString())

        var nextTokenText = nextToken?.text?: ""

        // '|' is always added as a separator.
        val separatorList = separators.joinToString("") { it.toString() } + "|"

        var isSeparator = Regex("[$separatorList]").containsMatchIn(textToAnalyze)

        val firstSeparatorIndex = textToAnalyze.indexOfAny(separatorList.toCharArray())

        logger.debug("builder.toString(): " + builder + " textToAnalyze:  " + textToAnalyze)
        logger.debug("Next Token text: " + nextTokenText)

        // A whitespace-only next token defers the split until a real token arrives.
        val shouldNotSplitWaiting = nextToken != null && blankTokenRegex.containsMatchIn(nextTokenText)

        // Example: the builder holds "Pi is 3." and the next token is "14". The joined text "Pi is
        // 3.14" is masked as "3∯14", so the first separator moves and no split happens yet.
        if (isSeparator && !shouldNotSplitWaiting && nextTokenText.isNotEmpty()) {
            val newTextToAnalyze = replaceNotSeparatingDots(builder.toString() + nextTokenText)
            logger.debug("newTextToAnalyze: $newTextToAnalyze")
            isSeparator = Regex("[$separatorList]").containsMatchIn(newTextToAnalyze)

            val secondSeparatorIndex = newTextToAnalyze.indexOfAny(separatorList.toCharArray())
            if (firstSeparatorIndex != secondSeparatorIndex) {
                isSeparator = false
            }
        }

        // At end of stream, as in "Plan B." where the initials pattern masked the final dot, that
        // dot is restored and a split forced.
        if (nextToken == null && lastRealCharacterIsDot.containsMatchIn(textToAnalyze)) {
            isSeparator = true
            textToAnalyze = lastRealCharacterIsDot.replace(textToAnalyze) { matchResult ->
                matchResult.value.replace("∯", ".")
            }
        }

        logger.debug("isSeparator: $isSeparator , shouldNotSplitWaiting: $shouldNotSplitWaiting")

        // Masking tokens and text containing a hashtag are never cut at separators; the whole
        // buffer is emitted at once.
        if (currentToken !is MaskingText && !hashtagPattern.containsMatchIn(builder.toString())) {
            if ((isSeparator && nextToken == null) || (isSeparator && !shouldNotSplitWaiting)){
                textToAnalyze = textToAnalyze.trimEnd()

                val separatorIndex = textToAnalyze.indexOfAny(separatorList.toCharArray())
                // Masking keeps the length, so the index found in the masked text is valid after
                // dots are restored.
                val separatedSentence = textToAnalyze.substring(0, separatorIndex + 1).replace("∯", ".")
                val restOfTheText = textToAnalyze.substring(separatorIndex + 1).replace("∯", ".")

                logger.debug("Splitting: first= $separatedSentence, sec= $restOfTheText")

                builder.setLength(0)
                builder.append(restOfTheText)

                return Triple(builder, separatedSentence, "")
            }
        }
        else {
            val firstText = builder.toString()
            builder.setLength(0)
            return Triple(builder, firstText,"")
        }

        // No split: the builder keeps its text for the next token.
        return Triple(builder, "","")
    }


    fun splitTextToSentences(text: String): List<String> {
        // A single token has no next, so all splitting happens in the drain loop of segments.
        val tokens = Flux.just(Token(text))
        val result = TextSplitter.segments(tokens)

        val segmentTexts = result.map {
            it.text
        }

        return segmentTexts.collectList().block() ?: emptyList()
    }

    private fun replaceDotsWithSpecialChar(text: String, regex: Regex): String {
        return regex.replace(text) { matchResult ->
            matchResult.value.replace(".", "∯")
        }
    }

}
