/*
 * Instance access kinds paired with their server strings. Public and GroupPublic carry the same
 * string, public.
 */
package io.github.dorrario.vrcm.network.api.attributes

enum class AccessType(val value: String) {
    Public("public"),
    Friend("friends"),
    FriendPlus("hidden"),
    Private("private"),
    Invite("invite"),
    InvitePlus("invite+"),
    Group("group"),
    GroupMembers("members"),
    GroupPlus("plus"),
    GroupPublic("public"),
}
