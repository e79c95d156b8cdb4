package io.github.dorrario.vrcm.presentation.settings.locale

import androidx.compose.runtime.Composable
import io.github.dorrario.vrcm.presentation.settings.localSettingsState

/**
 * The languages the app speaks; [tag] is what the settings store.
 */
enum class LanguageTag(val tag: String, val displayName: String, val strings: LocaleStrings) {
    English("en", "English", LocaleStringsEn),
    TraditionalChinese("zh-Hant", "繁體中文", LocaleStringsZhHant);

    companion object {
        val default: LanguageTag = English

        fun fromTag(tag: String): LanguageTag? = entries.find { it.tag == tag }
    }
}

/**
 * The texts of the language chosen in the settings.
 */
val strings: LocaleStrings
    @Composable get() = localSettingsState.current.value.languageTag.strings

// A JVM name of its own: the getter of strings already has this one.
@JvmName("stringsOf")
@Composable
fun getStrings(): LocaleStrings = strings
