/*
 * Immutable auth screen state whose defaults give an empty form on the Loading page with the
 * button idle.
 */
package io.github.dorrario.vrcm.presentation.screens.auth.data

data class AuthUIState(
    val userId: String = "",
    val iconUrl: String? = null,
    val username: String = "",
    val password: String = "",
    val verifyCode: String = "",
    val btnIsLoading: Boolean = false,
    val cardState: AuthCardPage = AuthCardPage.Loading
)
