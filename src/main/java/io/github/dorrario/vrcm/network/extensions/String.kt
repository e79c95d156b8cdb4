package io.github.dorrario.vrcm.network.extensions

// Letters, digits and "-_.~" are kept; every other char becomes "%" plus the upper-case hex code of
// each byte of its UTF-8 form
fun String.urlEncode(): String {
    val builder = StringBuilder()
    var highSurrogate = ""
    for (char in this) {
        // isLetterOrDigit is Unicode-aware, so non-ASCII letters stay unencoded.
        if (char.isLetterOrDigit() || char in "-_.~") {
            builder.append(char)
        } else if (char.isHighSurrogate()) {
            // Kept until its low surrogate, so that the pair is encoded as one code point.
            highSurrogate = char.toString()
        } else {
            // A space gives "%20"; an em dash gives "%E2%80%94".
            for (byte in (highSurrogate + char).encodeToByteArray()) {
                builder.append("%" + (byte.toInt() and 0xFF).toString(16).uppercase().padStart(2, '0'))
            }
            highSurrogate = ""
        }
    }
    return builder.toString()
}
