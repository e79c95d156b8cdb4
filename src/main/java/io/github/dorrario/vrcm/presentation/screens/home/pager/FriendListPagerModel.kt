package io.github.dorrario.vrcm.presentation.screens.home.pager

import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.worlds.data.FavoritedWorld
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData

// Builds a favorited world entry for a locally stored favorite group
private fun WorldData.toFavoritedWorldForLocal(localGroupName: String, wid: String) = FavoritedWorld(
    authorId = authorId,
    authorName = authorName,
    id = id,
    name = name,
    description = description,
    capacity = capacity,
    recommendedCapacity = recommendedCapacity,
    releaseStatus = releaseStatus,
    imageUrl = imageUrl,
    thumbnailImageUrl = thumbnailImageUrl,
    organization = organization,
    version = version,
    favoriteId = "local|${FavoriteType.World.value}|$wid",
    favoriteGroup = localGroupName,
    favorites = favorites,
    featured = featured,
    heat = heat,
    popularity = popularity,
    occupants = null,
    visits = visits,
    tags = tags,
    publicOrganization = true,
    createdAt = createdAt,
    updatedAt = updatedAt,
    publicationDate = publicationDate,
    labsPublicationDate = labsPublicationDate,
    unityPackages = unityPackages,
    udonProducts = udonProducts,
    urlList = null,
    avatarScalingDisabled = null,
    previewYoutubeId = previewYoutubeId
)
