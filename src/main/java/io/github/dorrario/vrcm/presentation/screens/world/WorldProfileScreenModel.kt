package io.github.dorrario.vrcm.presentation.screens.world

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import cafe.adriel.voyager.core.model.ScreenModel
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.core.shared.toastError
import io.github.dorrario.vrcm.network.api.attributes.AccessType
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.attributes.RegionType
import io.github.dorrario.vrcm.network.api.instances.InstancesApi
import io.github.dorrario.vrcm.network.api.invite.InviteApi
import io.github.dorrario.vrcm.network.api.worlds.WorldsApi
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData
import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.github.dorrario.vrcm.presentation.compoments.ToastText
import io.github.dorrario.vrcm.presentation.screens.world.data.InstanceVo
import io.github.dorrario.vrcm.presentation.settings.locale.LocaleStrings
import io.github.dorrario.vrcm.service.AuthService
import io.github.dorrario.vrcm.service.FavoriteService
import kotlinx.serialization.json.jsonPrimitive

/**
 * A world with its instances; creates instances and adds or removes the world as a favorite.
 */
class WorldProfileScreenModel(
    private val worldsApi: WorldsApi,
    private val instancesApi: InstancesApi,
    private val inviteApi: InviteApi,
    val authService: AuthService,
    val favoriteService: FavoriteService,
) : ScreenModel {

    var world: WorldData? by mutableStateOf(null)
        private set

    val instances = mutableStateListOf<InstanceVo>()

    suspend fun load(worldId: String) {
        val loaded = runCatching { worldsApi.fetchWorld(worldId) }.getOrElse {
            return SharedFlowCentre.toastError(it)
        }
        world = loaded
        // Each entry is [location, user count]; an instance that is gone is left out.
        val found = loaded.instances.mapNotNull { pair ->
            runCatching { InstanceVo(instancesApi.instanceByLocation(pair[0].jsonPrimitive.content)) }.getOrNull()
        }
        instances.clear()
        instances.addAll(found)
    }

    /**
     * Creates an instance owned by the signed-in user, lists it first and invites the user to it.
     */
    suspend fun createInstance(
        worldId: String,
        accessType: AccessType,
        region: RegionType,
        queueEnabled: Boolean,
        strings: LocaleStrings,
    ) {
        val created = runCatching {
            instancesApi.createInstance(worldId, accessType, region, authService.currentUserId, queueEnabled)
        }.getOrElse { return toast(ToastText.Error(strings.instanceCreateFailed)) }
        instances.add(0, InstanceVo(created))
        runCatching { inviteApi.inviteMyself(created.location) }
            .onSuccess { toast(ToastText.Success(strings.instanceCreateAndInviteSuccess)) }
            .onFailure { toast(ToastText.Error(strings.instanceCreateSuccessInviteFailed)) }
    }

    suspend fun addFavorite(worldId: String, groupName: String, strings: LocaleStrings) {
        authService.reTryAuth { favoriteService.addFavorite(FavoriteType.World, worldId, groupName) }
            .onSuccess { toast(ToastText.Success(strings.favoriteWorldSuccess)) }
            .onFailure {
                val exists = (it as? VRCApiException)?.bodyText?.contains("already", ignoreCase = true) == true
                toast(ToastText.Error(if (exists) strings.favoriteAlreadyExists else strings.favoriteFailed))
            }
    }

    suspend fun removeFavorite(worldId: String, strings: LocaleStrings) {
        authService.reTryAuth { favoriteService.removeFavorite(FavoriteType.World, worldId) }
            .onSuccess { toast(ToastText.Success(strings.favoriteRemoved)) }
            .onFailure { toast(ToastText.Error(strings.favoriteRemoveFailed)) }
    }

    fun onFavoriteMoved(result: Result<String>, strings: LocaleStrings) = toast(
        if (result.isSuccess) ToastText.Success(strings.favoriteMoved) else ToastText.Error(strings.favoriteMoveFailed)
    )

    private fun toast(text: ToastText) {
        SharedFlowCentre.toastText.tryEmit(text)
    }
}
