/*
 * Names the pages the auth card can show, from loading through code entry to authed.
 */
package io.github.dorrario.vrcm.presentation.screens.auth.data

enum class AuthCardPage {
    Loading, Login, EmailCode, TFACode, Authed, TTFACode
}
