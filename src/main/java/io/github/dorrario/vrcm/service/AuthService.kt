/*
 * Ties the auth and users APIs to the saved-account store and the cookie storage. A sign-in that
 * ends Authed, at once or after verify, runs rememberAccount. That publishes the user in
 * currentUser, saves the typed credentials under the user's id and marks that id current.
 * reTryAuth later reuses those credentials after a 401.
 */
package io.github.dorrario.vrcm.service

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.dorrario.vrcm.network.api.attributes.AuthState
import io.github.dorrario.vrcm.network.api.attributes.AuthType
import io.github.dorrario.vrcm.network.api.auth.AuthApi
import io.github.dorrario.vrcm.network.api.auth.data.CurrentUserData
import io.github.dorrario.vrcm.network.api.users.UsersApi
import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.github.dorrario.vrcm.service.data.AccountDto
import io.github.dorrario.vrcm.storage.AccountDao
import io.github.dorrario.vrcm.storage.SettingsCookiesStorage
import io.github.dorrario.vrcm.storage.data.AccountData
import network.api.users.data.UpdateUserInfoData

/**
 * Signing in and out, the saved accounts and the signed-in user.
 */
class AuthService internal constructor(
    private val authApi: AuthApi,
    private val usersApi: UsersApi,
    private val accountDao: AccountDao,
    private val cookiesStorage: SettingsCookiesStorage,
) {
    /**
     * The signed-in user, as last fetched or updated; screens read it as snapshot state.
     */
    var currentUser: CurrentUserData? by mutableStateOf(null)

    // Credentials of a sign-in still waiting for its second factor.
    private var pendingAccount: AccountData? = null

    suspend fun login(username: String, password: String): AuthState {
        val state = authApi.login(username, password)
        // Kept even when a second factor is asked for, so a later successful verify saves these
        // same credentials.
        pendingAccount = AccountData(username, password)
        if (state == AuthState.Authed) rememberAccount()
        return state
    }

    /**
     * Errors from rememberAccount also make the result a failure.
     */
    suspend fun verify(code: String, authType: AuthType): Result<Unit> =
        authApi.verify(code, authType).mapCatching { rememberAccount() }

    private suspend fun rememberAccount() {
        val user = authApi.currentUser()
        currentUser = user
        pendingAccount?.let { accountDao.saveAccount(user.id, user.icon, it) }
        accountDao.currentUserId = user.id
    }

    /**
     * Any thrown error counts as signed out.
     */
    suspend fun isAuthed(): Boolean = runCatching { authApi.isAuthed() }.getOrDefault(false)

    suspend fun refreshCurrentUser(): Result<CurrentUserData> =
        runCatching { authApi.currentUser() }.onSuccess { currentUser = it }

    suspend fun updateStatus(status: String, statusDescription: String): Result<Unit> = runCatching {
        // Only status and statusDescription come from the response; every other field stays as
        // cached or as freshly fetched.
        val user = currentUser ?: authApi.currentUser()
        val updated = usersApi.updateUserInfo(user.id, UpdateUserInfoData(status, statusDescription))
        currentUser = user.copy(status = updated.status, statusDescription = updated.statusDescription)
    }

    fun getAccounts(): List<AccountDto> = accountDao.getAccounts()

    fun getAccountData(userId: String): AccountData? = accountDao.getAccountData(userId)

    val currentUserId: String? get() = accountDao.currentUserId

    fun removeAccount(userId: String): Result<Unit> = runCatching { accountDao.removeAccount(userId) }

    fun logout() {
        // clearSession keeps the second-factor cookie, and saved accounts stay for the account
        // list.
        cookiesStorage.clearSession()
        accountDao.currentUserId = null
        currentUser = null
    }

    /**
     * Runs [block]; when it fails because the session is no longer valid (401), signs in again
     * with the current account's saved credentials and runs it once more.
     */
    suspend fun <T> reTryAuth(block: suspend () -> Result<T>): Result<T> {
        val result = block()
        val error = result.exceptionOrNull()
        // Example: a 401 while a saved account is current leads to one new login and a second run;
        // a 404, or a 401 with no saved account, returns the first result.
        if (error !is VRCApiException || error.code != 401) return result
        val account = currentUserId?.let { accountDao.getAccountData(it) } ?: return result
        // Any state but Authed, such as a second factor being needed, or a thrown error, keeps the
        // first result.
        if (runCatching { authApi.login(account.username, account.password) }.getOrNull() != AuthState.Authed) {
            return result
        }
        // The second result is returned as is, failed or not, so block runs at most twice.
        return block()
    }
}
