package ai.ixsabex.text

/**
 * Joins the texts of the items; where neither side of a joint has whitespace, a space is put
 * between them, so "Hello " + "world." and "Hello" + "world." both give "Hello world.".
 */
fun <T> List<T>.concat(text: (T) -> String): String =
    fold(StringBuilder()) { builder, item ->
        text(item).let {
            // Empty texts add nothing and never cause a space, so "a", "" and "b" give "a b".
            if (builder.isNotEmpty() && it.isNotEmpty() && !builder.last().isWhitespace() && !it.first().isWhitespace())
                builder.append(' ')
            builder.append(it)
        }
    }.toString()
