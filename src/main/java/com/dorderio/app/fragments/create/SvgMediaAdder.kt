/*
 * Builds a selected asset-type Media for an SVG file and hands it to onMediaSelected, skipped when
 * canUpdateUi() is false.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.Media
import java.io.File

internal suspend fun MediaSourcePicker.addSvgMedia(file: File) {
    if (canUpdateUi()) {
        onMediaSelected(
            Media(Media.typeAsset).apply {
                selected = true
                confirmedExtension = "svg"
                assetId = file.name
                epochDate = file.lastModified()
                // The media ID and the file URL both hold the file's path.
                mediaId = file.path
                fileUrl = file.path
            }
        )
    }
}
