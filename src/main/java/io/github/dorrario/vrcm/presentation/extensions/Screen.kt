/*
 * Looks up or creates a Koin screen model tied to the screen on top of the current Voyager
 * navigator, and caches it in that screen's ScreenModelStore so that later calls for the same
 * screen and type share one instance. The file-level suppression lets the code reach store members
 * that would otherwise be hidden.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.github.dorrario.vrcm.presentation.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import cafe.adriel.voyager.core.lifecycle.ScreenLifecycleStore
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.ScreenModelStore
import cafe.adriel.voyager.core.platform.multiplatformName
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import org.koin.compose.currentKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder
import kotlin.reflect.typeOf

/**
 * Resolves a Koin-provided screen model scoped to the navigator's last screen.
 */
@Composable
inline fun <reified T : ScreenModel> koinScreenModelByLastItem(): T {
    // Throws unless the caller is composed inside a Navigator.
    val navigator = LocalNavigator.currentOrThrow
    val lastItem = navigator.lastItem
    val scope = currentKoinScope()
    val parameters = rememberUpdatedState<(() -> ParametersHolder)?>(null)
    val tag = remember(null, scope) {
        null
    }
    // The store is looked up again only when the last screen changes.
    val screenModelStore = remember(lastItem) {
        ScreenLifecycleStore.get(lastItem, typeOf<ScreenModelStore>()) { ScreenModelStore } as ScreenModelStore
    }
    // The tag is always null here, so for a last screen keyed "abc" resolving HomeScreenModel the
    // key becomes "abc:HomeScreenModel:default".
    val key = "${lastItem.key}:${T::class.multiplatformName}:${tag ?: "default"}"
    return remember(key) {
        // Records this key as the most recently requested model.
        screenModelStore.lastScreenModelKey.value = key
        // A model already stored under the key is reused instead of being resolved from Koin
        // again.
        screenModelStore.screenModels.getOrPut(key) {
            // Parameters are always null here, so Koin receives an empty parameters holder.
            scope.get<T>(null) { parameters.value?.invoke() ?: emptyParametersHolder() }
        } as T
    }
}
