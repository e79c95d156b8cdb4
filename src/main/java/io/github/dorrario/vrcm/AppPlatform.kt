package io.github.dorrario.vrcm

import android.content.Context
import androidx.compose.runtime.Composable
import org.koin.compose.koinInject

/**
 * What the shared code asks of the platform it runs on.
 */
interface AppPlatform

class AndroidAppPlatform(val context: Context) : AppPlatform

@Composable
fun getAppPlatform(): AppPlatform = koinInject()
