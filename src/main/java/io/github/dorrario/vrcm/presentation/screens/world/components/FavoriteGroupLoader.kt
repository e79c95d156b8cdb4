package io.github.dorrario.vrcm.presentation.screens.world.components

import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.service.FavoriteService

/**
 * Suspending task that loads the favorites of [favoriteType], grouped,
 * and returns the service's result unchanged.
 */
internal class FavoriteGroupLoader(
    val favoriteService: FavoriteService,
    val favoriteType: FavoriteType,
) : suspend () -> Result<Unit> {

    override suspend fun invoke(): Result<Unit> {
        // A failed load stays a failed Result here; this task adds no retry, fallback or logging.
        return favoriteService.loadFavoriteByGroup(favoriteType)
    }
}
