package io.github.dorrario.vrcm.network.extensions

// Letters, digits and "-_.~" are kept; every other char becomes "%" plus its upper-case hex code
fun String.urlEncode(): String {
    val builder = StringBuilder()
    for (char in this) {
        // isLetterOrDigit is Unicode-aware, so non-ASCII letters stay unencoded.
        if (char.isLetterOrDigit() || char in "-_.~") {
            builder.append(char)
        } else {
            // A space gives "%20"; codes above 0xFF yield more than two digits.
            builder.append("%" + char.code.toString(16).uppercase().padStart(2, '0'))
        }
    }
    return builder.toString()
}
