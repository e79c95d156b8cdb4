/*
 * Shows a password with only its last character visible.
 */
package io.github.dorrario.vrcm.presentation.supports

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class PasswordMissEndVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        // Masks every character except the last one
        val transformedText =
            if (text.text.isNotEmpty()) "\u2022".repeat(text.text.length - 1) + text.text.last() else ""
        // The identity mapping is valid because the output has the same length as the input. For
        // example, "abc" becomes "••c", and both are 3 characters long.
        return TransformedText(AnnotatedString(transformedText), OffsetMapping.Identity)
    }
}
