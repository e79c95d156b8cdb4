/*
 * Renders the six-digit verification code field and its submit button, reading the code and
 * loading flag from AuthUIState and reporting edits and taps through the caller's callbacks.
 */
package io.github.dorrario.vrcm.presentation.screens.auth.card

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp

import io.github.dorrario.vrcm.presentation.compoments.CodeTextField
import io.github.dorrario.vrcm.presentation.compoments.LoadingButton
import io.github.dorrario.vrcm.presentation.screens.auth.data.AuthUIState
import io.github.dorrario.vrcm.presentation.settings.locale.strings

@Composable
fun VerifyCardInput(
    uiState: AuthUIState,
    onVerifyCodeChange: (String) -> Unit,
    onClick: () -> Unit
) {
    // Both the field and the button's enable check read this one snapshot of the code, so they
    // stay in step within a recomposition.
    val verifyCode = uiState.verifyCode
    val manager = LocalFocusManager.current
    // Edits are passed upward unchanged, and focus is cleared first once six characters are in;
    // the caller must write them back into uiState.verifyCode or the field won't show them.
    CodeTextField(
        modifier = Modifier.fillMaxWidth(),
        code = verifyCode,
        onCodeChange = {
            if (it.length == 6) {
                //验证码符合规范() 强制收起键盘
                manager.clearFocus()
            }
            onVerifyCodeChange.invoke(it)
        },
        color = MaterialTheme.colorScheme.onSurface,
        codeSize = 6,
        boxWidth = 48.dp, // 每个验证码框的宽度
        boxHeight = 48.dp, // 每个验证码框的高度
        contentPadding = 12.dp, // 每个验证码框内容的内边距
        bgSHAPE = MaterialTheme.shapes.small,
        containerColor = MaterialTheme.colorScheme.surface
    )
    // Enabled only at exactly six characters, e.g. five gives false; six spaces pass the length
    // test but fail the blank check, so they stay disabled.
    LoadingButton(
        text = strings.authVerifyButton,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 64.dp)
            .height(48.dp),
        enable = !verifyCode.isBlank() && verifyCode.length == 6,
        isLoading = uiState.btnIsLoading,
        onClick = onClick
    )
}
