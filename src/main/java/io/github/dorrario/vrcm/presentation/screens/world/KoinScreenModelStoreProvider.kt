/*
 * Returns the single ScreenModelStore object for any key; the key itself is never used.
 */
package io.github.dorrario.vrcm.presentation.screens.world

import cafe.adriel.voyager.core.model.ScreenModelStore

private object KoinScreenModelStoreProvider : (String) -> ScreenModelStore {

    override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
