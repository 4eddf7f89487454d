package model

import org.jetbrains.compose.resources.StringResource

/** An art style offered by the style picker: its name and where its sample image lives. */
data class ArtStyle(
    val id: String,
    val name: StringResource,
    private val baseUrl: String,
    private val path: String,
) {
    fun imageBaseUrl(): String = baseUrl

    fun imagePath(): String = path
}
