/*
 * Carries version release data; every field defaults to empty or false.
 */
package presentation.screens.auth.data

data class VersionVo(
    val tagName: String = "",
    val htmlUrl: String = "",
    val body: String = "",
    val hasNewVersion: Boolean = false,
    val downloadUrl: List<String> = emptyList(),
)
