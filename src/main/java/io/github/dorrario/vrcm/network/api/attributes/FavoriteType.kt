/*
 * Favorite categories. value is the string sent as the type query parameter.
 */
package io.github.dorrario.vrcm.network.api.attributes

enum class FavoriteType(val value: String) {
    World("world"),
    Friend("friend"),
    Avatar("avatar"),
}
