/*
 * Supplies the per-platform maps from resource name to resource that Res exposes. Each map is
 * built once, on first access, through lazy. Only the drawable map receives entries, which come
 * from the common drawable collector.
 */
package vrcm.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The opt-in is needed because the collector called in this getter is marked InternalResourceApi.
 */
@get:OptIn(InternalResourceApi::class)
internal actual val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    // The collector fills the map in one pass inside lazy, so later reads reuse the same
    // nine-entry map and do not call the collector again.
    mutableMapOf<String, DrawableResource>().apply {
        _collectCommonMainDrawable0Resources(this)
    }
}

@get:OptIn(InternalResourceApi::class)
internal actual val Res.allStringResources: Map<String, StringResource> by lazy {
    // Nothing is ever put into this map or into the string-array, plural and font maps below, so
    // they stay empty.
    mutableMapOf<String, StringResource>()
}

@get:OptIn(InternalResourceApi::class)
internal actual val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>()
}

@get:OptIn(InternalResourceApi::class)
internal actual val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>()
}

@get:OptIn(InternalResourceApi::class)
internal actual val Res.allFontResources: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>()
}
