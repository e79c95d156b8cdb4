/*
 * Holds the auth screen's state as one immutable AuthUIState in a StateFlow and moves it between
 * card pages. Field edits copy new text into the state. Login and verify set a loading flag and
 * call AuthService in screenModelScope. On success they pick the next page; on failure they toast
 * an error and keep the current page. Switching accounts writes the saved credentials into the
 * state and then calls login, which reads them back from there, so that order must hold.
 */
package io.github.dorrario.vrcm.presentation.screens.auth

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.network.api.attributes.AuthState
import io.github.dorrario.vrcm.network.api.attributes.AuthType
import io.github.dorrario.vrcm.presentation.compoments.ToastText
import io.github.dorrario.vrcm.presentation.screens.auth.data.AuthCardPage
import io.github.dorrario.vrcm.presentation.screens.auth.data.AuthUIState
import io.github.dorrario.vrcm.service.AuthService
import io.github.dorrario.vrcm.service.data.AccountDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class AuthScreenModel(private val authService: AuthService) : ScreenModel {

    /**
     * Starts from the service's current user id, or an empty string when there is none.
     */
    private val _uiState = MutableStateFlow(AuthUIState(userId = authService.currentUserId.orEmpty()))
    val uiState: StateFlow<AuthUIState> = _uiState.asStateFlow()

    fun updateUsername(username: String) = _uiState.update { it.copy(username = username) }

    fun updatePassword(password: String) = _uiState.update { it.copy(password = password) }

    fun updateVerifyCode(code: String) = _uiState.update { it.copy(verifyCode = code) }

    /**
     * With [isAutoLogin] and a session the server still accepts, goes straight to Authed;
     * otherwise shows the login card.
     */
    suspend fun autoLogin(isAutoLogin: Boolean) {
        // The && chain stops early. With isAutoLogin false, or with no stored session, no request
        // is sent, and a failed refresh also falls back to Login.
        val authed = isAutoLogin && authService.isAuthed() && authService.refreshCurrentUser().isSuccess
        _uiState.update { it.copy(cardState = if (authed) AuthCardPage.Authed else AuthCardPage.Login) }
    }

    fun login() {
        // The snapshot is taken before launching, so text typed while the request runs does not
        // change what is sent.
        val state = _uiState.value
        // The flag is set synchronously, so the button disables before the coroutine starts.
        _uiState.update { it.copy(btnIsLoading = true) }
        screenModelScope.launch {
            // The username is trimmed, so " name " is sent as "name"; the password is sent
            // unchanged.
            val page = runCatching { authService.login(state.username.trim(), state.password) }
                .fold(
                    onSuccess = { authState ->
                        when (authState) {
                            AuthState.Authed -> AuthCardPage.Authed
                            AuthState.NeedEmailCode -> AuthCardPage.EmailCode
                            AuthState.NeedTTFA -> AuthCardPage.TTFACode
                            AuthState.NeedTFA -> AuthCardPage.TFACode
                            is AuthState.Unauthorized -> {
                                // The Unauthorized message may be a JSON error body; errorMessage
                                // pulls out its inner message or keeps the text.
                                toastError(errorMessage(authState.message))
                                null
                            }
                        }
                    },
                    onFailure = {
                        toastError(it.message ?: it.toString())
                        null
                    }
                )
            // A null page means a failure, and the card stays where it was. verifyCode is cleared
            // in every case, so a code page opened by this login starts empty.
            _uiState.update { it.copy(btnIsLoading = false, verifyCode = "", cardState = page ?: it.cardState) }
        }
    }

    fun verify() {
        val state = _uiState.value
        // Only the code pages map to a verify type; on any other page verify returns without
        // touching the state.
        val authType = when (state.cardState) {
            AuthCardPage.EmailCode -> AuthType.Email
            AuthCardPage.TTFACode -> AuthType.TTFA
            AuthCardPage.TFACode -> AuthType.TFA
            else -> return
        }
        _uiState.update { it.copy(btnIsLoading = true) }
        screenModelScope.launch {
            // getOrThrow turns a failed Result into an exception, so a failed result and a thrown
            // error both end up in one Result here.
            val result = runCatching { authService.verify(state.verifyCode, authType).getOrThrow() }
            // Verify errors always go through errorMessage, while thrown login errors are toasted
            // as they are.
            result.exceptionOrNull()?.let { toastError(errorMessage(it.message ?: it.toString())) }
            _uiState.update {
                // Success goes to Authed; failure keeps the code page and the typed code so the
                // user can try again.
                it.copy(btnIsLoading = false, cardState = if (result.isSuccess) AuthCardPage.Authed else it.cardState)
            }
        }
    }

    fun backToLogin() = _uiState.update { it.copy(cardState = AuthCardPage.Login, verifyCode = "") }

    fun getAccounts(): List<AccountDto> = authService.getAccounts()

    fun removeAccount(userId: String): Result<Unit> = authService.removeAccount(userId)

    /**
     * Signs in with a saved account's credentials.
     */
    fun switchAccount(account: AccountDto) {
        // When no saved data is found, nothing happens: the state does not change and no login
        // starts.
        val data = authService.getAccountData(account.userId) ?: return
        _uiState.update { it.copy(username = data.username, password = data.password) }
        // login reads _uiState.value, so the update above must come first for these credentials to
        // be the ones sent.
        login()
    }

    private fun toastError(text: String) {
        // tryEmit never suspends; if the flow cannot take the value right away, the toast is
        // dropped.
        SharedFlowCentre.toastText.tryEmit(ToastText.Error(text))
    }

    // The server's error body is {"error": {"message": ...}}; anything else is shown as it is.
    private fun errorMessage(body: String): String = runCatching {
        // For example, {"error":{"message":"Invalid"}} gives Invalid, while a JSON null message
        // gives the text "null".
        Json.parseToJsonElement(body).jsonObject["error"]!!.jsonObject["message"]!!.jsonPrimitive.content
    }.getOrDefault(body)
}
