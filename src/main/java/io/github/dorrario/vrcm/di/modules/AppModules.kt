/*
 * Declares the Koin graph: storage over one private SharedPreferences file, platform pieces,
 * services and screen models. Storage, platform and service entries are singletons, so every
 * consumer shares one instance. Screen models are factories, so each injection builds a new one.
 * The constructor arguments of the singleOf and factoryOf entries are resolved from this same
 * graph.
 */
package io.github.dorrario.vrcm.di.modules

import android.content.Context
import coil3.ImageLoader
import coil3.network.ktor3.KtorNetworkFetcherFactory
import com.russhwolf.settings.SharedPreferencesSettings
import com.russhwolf.settings.Settings
import io.github.dorrario.vrcm.AndroidAppPlatform
import io.github.dorrario.vrcm.AppPlatform
import io.github.dorrario.vrcm.presentation.screens.auth.AuthScreenModel
import io.github.dorrario.vrcm.presentation.screens.gallery.GalleryScreenModel
import io.github.dorrario.vrcm.presentation.screens.home.HomeScreenModel
import io.github.dorrario.vrcm.presentation.screens.home.pager.FriendListPagerModel
import io.github.dorrario.vrcm.presentation.screens.home.pager.FriendLocationPagerModel
import io.github.dorrario.vrcm.presentation.screens.home.pager.SearchListPagerModel
import io.github.dorrario.vrcm.presentation.screens.world.WorldProfileScreenModel
import io.github.dorrario.vrcm.presentation.settings.SettingsModel
import io.github.dorrario.vrcm.presentation.settings.theme.ThemeColor
import io.github.dorrario.vrcm.service.AuthService
import io.github.dorrario.vrcm.service.FavoriteService
import io.github.dorrario.vrcm.storage.AccountDao
import io.github.dorrario.vrcm.storage.FavoriteLocalDao
import io.github.dorrario.vrcm.storage.SettingsCookiesStorage
import io.github.dorrario.vrcm.storage.SettingsDao
import io.ktor.client.plugins.cookies.CookiesStorage
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

val storageModule = module {
    // This is the only Settings instance, backed by the preferences file named vrcm in private
    // mode.
    single<Settings> {
        SharedPreferencesSettings(androidContext().getSharedPreferences("vrcm", Context.MODE_PRIVATE))
    }
    singleOf(::SettingsDao)
    singleOf(::AccountDao)
    singleOf(::FavoriteLocalDao)
    // It is also registered as Ktor's CookiesStorage, so a request for that interface gets this
    // same instance.
    singleOf(::SettingsCookiesStorage) bind CookiesStorage::class
}

val platformModule = module {
    single<AppPlatform> { AndroidAppPlatform(androidContext()) }
    single<ImageLoader> {
        // Images are fetched through the Ktor network fetcher added here.
        ImageLoader.Builder(androidContext()).components { add(KtorNetworkFetcherFactory()) }.build()
    }
    // Any injection of List<ThemeColor> gets exactly these three colors, in this order.
    single<List<ThemeColor>> { listOf(ThemeColor.Default, ThemeColor.Green, ThemeColor.Orange) }
    singleOf(::SettingsModel)
}

val serviceModule = module {
    singleOf(::AuthService)
    singleOf(::FavoriteService)
}

/**
 * Because these are factories, two screens asking for the same model type get separate instances
 * with separate state.
 */
val screenModelModule = module {
    factoryOf(::AuthScreenModel)
    factoryOf(::HomeScreenModel)
    factoryOf(::FriendLocationPagerModel)
    factoryOf(::FriendListPagerModel)
    factoryOf(::SearchListPagerModel)
    factoryOf(::GalleryScreenModel)
    factoryOf(::WorldProfileScreenModel)
}
