package io.github.dorrario.vrcm.presentation.screens.world.data

import io.github.dorrario.vrcm.network.api.attributes.RegionType
import io.github.dorrario.vrcm.network.api.instances.data.InstanceData

/**
 * One instance of a world as its card shows it.
 */
data class InstanceVo(
    val location: String,
    val name: String,
    val type: String,
    val region: RegionType,
    val ownerId: String?,
    val userCount: Int,
    val capacity: Int,
) {
    constructor(data: InstanceData) : this(
        data.location,
        data.name,
        data.type,
        RegionType.entries.find { it.name.equals(data.region, ignoreCase = true) } ?: RegionType.Unknown,
        data.ownerId,
        data.userCount,
        data.capacity,
    )
}
