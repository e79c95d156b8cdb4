/*
 * Failed response error whose message is bodyText, or description if empty.
 */
package io.github.dorrario.vrcm.network.supports

class VRCApiException(
    val description: String,
    val code: Int = -1,
    val bodyText: String
) : RuntimeException(bodyText.ifEmpty { description })
