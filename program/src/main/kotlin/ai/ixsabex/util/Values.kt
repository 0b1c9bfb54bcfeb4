/*
 * Shared values: an import header naming four ixsabex packages, plus standard Base64 encoder and
 * decoder.
 */
package ai.ixsabex.util

import java.util.Base64

val basicImports = "import ai.ixsabex.asset.*\n" +
        "import ai.ixsabex.model.*\n" +
        "import ai.ixsabex.model.node.*\n" +
        "import ai.ixsabex.pipeline.*"

val base64Encoder = Base64.getEncoder()
val base64Decoder = Base64.getDecoder()
