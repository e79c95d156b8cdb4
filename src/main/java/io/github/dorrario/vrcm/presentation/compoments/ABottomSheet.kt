package io.github.dorrario.vrcm.presentation.compoments

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * 一个自定义的 BottomSheet 组件。
 * 它能自动处理不同安卓设备（尤其是全面屏和三键导航栏）的底部安全区域，
 * 确保内容不会被系统导航栏遮挡。
 *
 * @param visible 控制 BottomSheet 的可见性。
 * @param state BottomSheet 的状态，用于精细控制其行为（如打开、关闭、动画）。默认使用 rememberModalBottomSheetState 创建。
 * @param onDismissRequest 当用户尝试关闭 BottomSheet 时（例如，点击遮罩层或物理返回键）触发的回调。
 * @param content BottomSheet 的主要内容，作为一个 Composable Lambda 传入。
 *
 * 底部空间通过 `Modifier.offset()` 外部偏移和 `Spacer` 内部占位来管理。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ABottomSheet(
    visible: Boolean,
    state: SheetState = rememberModalBottomSheetState(),
    onDismissRequest: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // When visible is false nothing is composed, so the sheet leaves the screen at once without
    // its hide animation; the caller must set visible to false from onDismissRequest.
    if (visible) {
        // 获取当前的布局密度，用于像素到 dp 的转换。
        val density = LocalDensity.current

        // 获取系统栏底部的高度（以 dp 为单位），不小于 0.dp。
        // 这是一个直接的方式，用于确定需要为底部安全区域预留多少空间。
        val bottomInsetPadding = (WindowInsets
            .systemBars
            .getBottom(density)
            .takeIf { it != 0 }
            ?: 0
            ).run { with(density) { toDp() } }.let { if (it < 0.dp) 0.dp else it }

        // The offset and the Spacer use the same inset. For example, a 48 px inset at density 2
        // gives 24.dp: the sheet is drawn 24.dp lower, and the Spacer adds 24.dp below the
        // content.
        ModalBottomSheet(
            onDismissRequest = onDismissRequest,
            // 偏移量：将整个 BottomSheet 向下移动，以填充底部安全区域。
            modifier = Modifier.offset(y = bottomInsetPadding),
            sheetState = state
        ) {
            // BottomSheet 的主要内容。
            content()

            // 填充空间：在内容下方添加等同于底部安全区域高度的空间。
            Spacer(modifier = Modifier.height(bottomInsetPadding))
        }
    }
}
