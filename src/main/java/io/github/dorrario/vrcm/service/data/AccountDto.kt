package io.github.dorrario.vrcm.service.data

/**
 * One saved account as the account sheet lists it.
 */
data class AccountDto(
    val username: String,
    val iconUrl: String?,
    val userId: String,
)
