/*
 * Reaches packaged resources by prepending the generated resource directory to a relative path.
 * readBytes suspends while it reads the bytes, and getUri resolves a URI. The nested objects act
 * as receivers for per-kind resource properties such as the drawables.
 */
package vrcm.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(InternalResourceApi::class)
internal object Res {
  @OptIn(ExperimentalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/vrcm.composeapp.generated.resources/" + path)

  public fun getUri(path: String): String =
      getResourceUri("composeResources/vrcm.composeapp.generated.resources/" + path)

  public object drawable

  public object string

  public object plurals

  public object array

  public object font
}
