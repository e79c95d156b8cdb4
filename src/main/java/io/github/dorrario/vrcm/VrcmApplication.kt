/*
 * Starts Koin when the process starts, giving it the application context and the five modules. It
 * then points Coil's singleton image loader at the ImageLoader that Koin builds.
 */
package io.github.dorrario.vrcm

import android.app.Application
import coil3.ImageLoader
import coil3.SingletonImageLoader
import io.github.dorrario.vrcm.di.modules.networkModule
import io.github.dorrario.vrcm.di.modules.platformModule
import io.github.dorrario.vrcm.di.modules.screenModelModule
import io.github.dorrario.vrcm.di.modules.serviceModule
import io.github.dorrario.vrcm.di.modules.storageModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.mp.KoinPlatform

class VrcmApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // This has to run before any activity composes App, which calls koinInject on its first
        // composition. Application.onCreate runs before that.
        startKoin {
            androidContext(this@VrcmApplication)
            modules(storageModule, platformModule, networkModule, serviceModule, screenModelModule)
        }
        // Coil's own composables use the same loader as the rest of the app.
        SingletonImageLoader.setSafe { KoinPlatform.getKoin().get<ImageLoader>() }
    }
}
