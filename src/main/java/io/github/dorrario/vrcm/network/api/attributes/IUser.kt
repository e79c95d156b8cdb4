package io.github.dorrario.vrcm.network.api.attributes

/**
 * What every kind of user record shows in a list or a profile header.
 */
interface IUser {
    val id: String
    val displayName: String
    val icon: String?
    val status: String?
    val statusDescription: String?
}
