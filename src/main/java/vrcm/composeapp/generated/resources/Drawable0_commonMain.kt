/*
 * Declares each drawable as a lazily created DrawableResource with one ResourceItem pointing at an
 * XML file under the MD prefix. The collector then registers every one of them by its bare name
 * into the map behind Res.allDrawableResources. A new drawable needs both a property here and a
 * put in the collector, or lookups by name will not find it.
 */
package vrcm.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * This prefix matches the one Res prepends in readBytes and getUri, so all three resolve to the
 * same files.
 */
private const val MD: String = "composeResources/vrcm.composeapp.generated.resources/"

/**
 * The id key uses an underscore while the file name uses a hyphen, so each path is written out
 * rather than derived from the key. The empty qualifier set attaches no qualifiers to the item.
 */
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy { DrawableResource("drawable:compose_multiplatform", setOf(ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1))) }

internal val Res.drawable.logo: DrawableResource by lazy { DrawableResource("drawable:logo", setOf(ResourceItem(setOf(), "${MD}drawable/logo.xml", -1, -1))) }

internal val Res.drawable.region_eu: DrawableResource by lazy { DrawableResource("drawable:region_eu", setOf(ResourceItem(setOf(), "${MD}drawable/region_eu.xml", -1, -1))) }

internal val Res.drawable.region_jp: DrawableResource by lazy { DrawableResource("drawable:region_jp", setOf(ResourceItem(setOf(), "${MD}drawable/region_jp.xml", -1, -1))) }

internal val Res.drawable.region_us: DrawableResource by lazy { DrawableResource("drawable:region_us", setOf(ResourceItem(setOf(), "${MD}drawable/region_us.xml", -1, -1))) }

internal val Res.drawable.star: DrawableResource by lazy { DrawableResource("drawable:star", setOf(ResourceItem(setOf(), "${MD}drawable/star.xml", -1, -1))) }

internal val Res.drawable.user_status: DrawableResource by lazy { DrawableResource("drawable:user_status", setOf(ResourceItem(setOf(), "${MD}drawable/user_status.xml", -1, -1))) }

internal val Res.drawable.setting: DrawableResource by lazy { DrawableResource("drawable:setting", setOf(ResourceItem(setOf(), "${MD}drawable/setting.xml", -1, -1))) }

internal val Res.drawable.info_filled: DrawableResource by lazy { DrawableResource("drawable:info_filled", setOf(ResourceItem(setOf(), "${MD}drawable/info_filled.xml", -1, -1))) }

/**
 * Map keys are bare names without the "drawable:" prefix used in each resource id, and put
 * replaces on a duplicate key, so every name must be unique.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("logo", Res.drawable.logo)
  map.put("region_eu", Res.drawable.region_eu)
  map.put("region_jp", Res.drawable.region_jp)
  map.put("region_us", Res.drawable.region_us)
  map.put("star", Res.drawable.star)
  map.put("user_status", Res.drawable.user_status)
  map.put("setting", Res.drawable.setting)
  map.put("info_filled", Res.drawable.info_filled)
}
