/*
 * Android helpers: they open a URL in a viewing activity through the platform context, report
 * whether the SDK is 31 or higher, and unwrap a Context to its hosting Activity.
 */
package io.github.dorrario.vrcm.presentation.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast
import io.github.dorrario.vrcm.AndroidAppPlatform
import io.github.dorrario.vrcm.AppPlatform

fun AppPlatform.openUrl(url: String) = with(this as AndroidAppPlatform){
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        // NEW_TASK lets the start succeed when context is not an Activity.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}

@ChecksSdkIntAtLeast(api = 31)
fun AppPlatform.isSupportBlur(): Boolean{
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
}

fun Context.findActivity(): Activity? {
    var context = this
    while (context !is Activity) {
        // A context that is not a ContextWrapper ends the search with null.
        context = (context as? ContextWrapper)?.baseContext ?: return null
    }
    return context
}
