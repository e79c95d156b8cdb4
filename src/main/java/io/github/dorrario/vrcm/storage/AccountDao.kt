/*
 * Keeps every saved account as one JSON list under a single settings key, reading and rewriting
 * the whole list on each call, and keeps the current user's id under a second key.
 */
package io.github.dorrario.vrcm.storage

import com.russhwolf.settings.Settings
import io.github.dorrario.vrcm.service.data.AccountDto
import io.github.dorrario.vrcm.storage.data.AccountData
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Accounts signed in before, with their credentials, and which of them is signed in now.
 */
class AccountDao(private val settings: Settings) {

    @Serializable
    private data class SavedAccount(val userId: String, val iconUrl: String?, val account: AccountData)

    /**
     * A missing or undecodable value reads as no accounts, so the next save replaces it.
     */
    private fun load(): List<SavedAccount> = settings.getStringOrNull(ACCOUNTS)
        ?.let { runCatching { Json.decodeFromString<List<SavedAccount>>(it) }.getOrNull() }
        ?: emptyList()

    private fun store(accounts: List<SavedAccount>) = settings.putString(ACCOUNTS, Json.encodeToString(accounts))

    fun getAccounts(): List<AccountDto> = load().map { AccountDto(it.account.username, it.iconUrl, it.userId) }

    fun getAccountData(userId: String): AccountData? = load().find { it.userId == userId }?.account

    /**
     * Saving an id already present replaces its entry and moves it to the end of the list.
     */
    fun saveAccount(userId: String, iconUrl: String?, account: AccountData) =
        store(load().filter { it.userId != userId } + SavedAccount(userId, iconUrl, account))

    /**
     * Removing an unknown id rewrites the list unchanged.
     */
    fun removeAccount(userId: String) = store(load().filter { it.userId != userId })

    var currentUserId: String?
        get() = settings.getStringOrNull(CURRENT)
        set(value) {
            value?.let { settings.putString(CURRENT, it) } ?: settings.remove(CURRENT)
        }

    private companion object {
        const val ACCOUNTS = "vrcm.accounts"
        const val CURRENT = "vrcm.accounts.current"
    }
}
