package io.github.dorrario.vrcm.presentation.screens.world.data

import io.github.dorrario.vrcm.network.api.worlds.data.WorldData

/**
 * What a world profile shows before the full world is loaded.
 */
data class WorldProfileVo(
    val worldId: String,
    val worldName: String,
    val imageUrl: String,
) {
    constructor(world: WorldData) : this(world.id, world.name, world.imageUrl)
}
