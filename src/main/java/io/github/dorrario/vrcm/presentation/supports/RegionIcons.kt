/*
 * Maps each region type to its flag drawable resource.
 */
package io.github.dorrario.vrcm.presentation.supports

import io.github.dorrario.vrcm.network.api.attributes.RegionType

import org.jetbrains.compose.resources.DrawableResource

import vrcm.composeapp.generated.resources.Res
import vrcm.composeapp.generated.resources.region_eu
import vrcm.composeapp.generated.resources.region_jp
import vrcm.composeapp.generated.resources.region_us

object RegionIcons {
    /**
     * Us, Use and Unknown all share the US drawable. Since this when is used as a value, it must
     * cover every RegionType, so adding a new value requires a new branch here.
     */
    fun get(region: RegionType): DrawableResource = when(region) {
        RegionType.Us -> Res.drawable.region_us
        RegionType.Use -> Res.drawable.region_us
        RegionType.Eu -> Res.drawable.region_eu
        RegionType.Jp -> Res.drawable.region_jp
        RegionType.Unknown -> Res.drawable.region_us
    }
}
