/*
 * Builds the app's vector icons on a 24 by 24 viewport with a solid black fill. materialIcon
 * creates the builder and applies the caller's block, and materialPath adds one filled path to it.
 * Each icon in AppIcons is built once, on first read, through lazy. Two of them are exposed only
 * as Painters, which must be read inside composition.
 */
package io.github.dorrario.vrcm.presentation.supports

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp

/**
 * The default size is 24dp and the viewport is 24 units, so at default size one path unit is one
 * dp. The block must return the builder it was given, and materialPath does this.
 */
internal fun materialIcon(
    name: String,
    autoMirror: Boolean = false,
    block: ImageVector.Builder.() -> ImageVector.Builder,
): ImageVector = ImageVector.Builder(
    name = name,
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
    autoMirror = autoMirror,
).block().build()

/**
 * Only the fill gets a brush, always solid black, so the stroke width, cap, join and miter values
 * given here leave no visible mark.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun ImageVector.Builder.materialPath(
    fillAlpha: Float = 1f,
    strokeAlpha: Float = 1f,
    pathFillType: PathFillType = DefaultFillType,
    crossinline pathBuilder: PathBuilder.() -> Unit,
): ImageVector.Builder =
    path(
        fill = SolidColor(Color.Black),
        fillAlpha = fillAlpha,
        strokeAlpha = strokeAlpha,
        strokeLineWidth = 1f,
        pathFillType = pathFillType,
        strokeLineCap = StrokeCap.Butt,
        strokeLineJoin = StrokeJoin.Bevel,
        strokeLineMiter = 1f,
        pathBuilder = pathBuilder,
    )

/**
 * The app's own icons: plain placeholder shapes, one per icon.
 */
object AppIcons {
    // A lazy property builds the vector on the first read and returns that same instance on every
    // later read.
    val explore: ImageVector by lazy {
        materialIcon("Explore") { materialPath { moveTo(12f, 2f); lineTo(20f, 12f); lineTo(12f, 22f); lineTo(4f, 12f); close() } }
    }

    // The two relative arcs of radius 4 go from (9,3) down to (9,11) and back, forming a circle
    // centred at (9,7). The curve then runs from (1,20) to (17,20), bulging upward, and close()
    // seals its base with a straight line.
    val personSearch: ImageVector by lazy {
        materialIcon("PersonSearch") {
            materialPath {
                moveTo(9f, 3f); arcToRelative(4f, 4f, 0f, true, true, 0f, 8f); arcToRelative(4f, 4f, 0f, true, true, 0f, -8f); close()
                moveTo(1f, 20f); curveTo(1f, 15f, 17f, 15f, 17f, 20f); close()
            }
        }
    }

    val link: ImageVector by lazy {
        materialIcon("Link") { materialPath { moveTo(3f, 10f); lineTo(21f, 10f); lineTo(21f, 14f); lineTo(3f, 14f); close() } }
    }

    val check: ImageVector by lazy {
        materialIcon("Check") {
            // These six points trace the outline of a tick about 1.4 units thick, and close()
            // joins (19.6,5.6) back to the start.
            materialPath { moveTo(9f, 16.2f); lineTo(4.8f, 12f); lineTo(3.4f, 13.4f); lineTo(9f, 19f); lineTo(21f, 7f); lineTo(19.6f, 5.6f); close() }
        }
    }

    // These vectors stay private so that the Painter getters below reuse one ImageVector instead
    // of building a new one.
    private val clearVector: ImageVector by lazy {
        materialIcon("Clear") {
            materialPath {
                moveTo(19f, 6.4f); lineTo(17.6f, 5f); lineTo(12f, 10.6f); lineTo(6.4f, 5f); lineTo(5f, 6.4f); lineTo(10.6f, 12f)
                lineTo(5f, 17.6f); lineTo(6.4f, 19f); lineTo(12f, 13.4f); lineTo(17.6f, 19f); lineTo(19f, 17.6f); lineTo(13.4f, 12f); close()
            }
        }
    }

    private val logoVector: ImageVector by lazy {
        materialIcon("Logo") { materialPath { moveTo(2f, 4f); lineTo(22f, 4f); lineTo(22f, 17f); lineTo(8f, 17f); lineTo(4f, 21f); lineTo(4f, 17f); lineTo(2f, 17f); close() } }
    }

    // The getter calls rememberVectorPainter, so it can only be read from a composable, and each
    // call site keeps its own remembered painter.
    val clear: Painter
        @Composable get() = rememberVectorPainter(clearVector)

    val vrchat: Painter
        @Composable get() = rememberVectorPainter(logoVector)
}
