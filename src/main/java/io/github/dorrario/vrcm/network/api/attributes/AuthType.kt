package io.github.dorrario.vrcm.network.api.attributes

/**
 * Second-factor kinds as the server lists them in requiresTwoFactorAuth.
 */
enum class AuthType(val typeName: String) {
    Email("emailOtp"),
    TTFA("totp"),
    TFA("otp"),
}
