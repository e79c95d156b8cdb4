/*
 * Draws a one-line code entry as a row of boxes. The caller holds the typed string and passes it
 * back in as code, and each box shows one character of it. The box at the next position to fill
 * gets the primary-colored border, so it works as a cursor. When the code is full, no box index
 * equals its length, so no box is highlighted.
 */
package io.github.dorrario.vrcm.presentation.compoments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A code entry drawn as [codeSize] boxes, one character each; input past [codeSize] is dropped.
 */
@Composable
fun CodeTextField(
    modifier: Modifier = Modifier,
    code: String,
    onCodeChange: (String) -> Unit,
    color: Color,
    codeSize: Int,
    boxWidth: Dp,
    boxHeight: Dp,
    contentPadding: Dp,
    bgSHAPE: Shape,
    containerColor: Color,
) {
    // A change longer than codeSize is dropped without calling onCodeChange. With codeSize 6, a
    // seventh digit never reaches the caller. The number keyboard is only a hint and does not
    // filter what is typed.
    BasicTextField(
        value = code,
        onValueChange = { if (it.length <= codeSize) onCodeChange(it) },
        modifier = modifier.testTag("CodeTextField"),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        decorationBox = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)) {
                // There is one box per position, filled or not. For example, code 12 with codeSize
                // 4 shows 1, 2 and two empty boxes, and the third box has the primary border.
                repeat(codeSize) { index ->
                    Surface(
                        shape = bgSHAPE,
                        color = containerColor,
                        border = androidx.compose.foundation.BorderStroke(
                            1.dp,
                            if (index == code.length) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
                        ),
                        modifier = Modifier.size(boxWidth, boxHeight)
                    ) {
                        Box(Modifier.padding(contentPadding), contentAlignment = Alignment.Center) {
                            // getOrNull gives empty text past the end of code instead of throwing.
                            Text(code.getOrNull(index)?.toString() ?: "", color = color)
                        }
                    }
                }
            }
        }
    )
}
