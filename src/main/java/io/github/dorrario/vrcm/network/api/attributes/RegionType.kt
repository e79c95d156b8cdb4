/*
 * Instance regions, listed by name only, with no server string attached.
 */
package io.github.dorrario.vrcm.network.api.attributes

enum class RegionType {
    Us, Use, Eu, Jp, Unknown
}
