package com.dorderio.app.activity.main

import android.graphics.Bitmap
import com.dorderio.app.model.AppStorage
import com.dorderio.app.model.DesignPage
import com.dorderio.core.util.fileUri
import com.dorderio.core.util.useSuspending
import java.io.File

internal suspend fun DesignEditorActivity.generateDesignPreviewFromCanvasPage(page: DesignPage, canvasBitmap: Bitmap) {
    // Cache the canvas as a JPEG and remember its URI together with the current page
    val jpgCache = File(AppStorage.cache.directory(), "${page.uniqueId()}.jpg")

    // The file is named by the page's unique id, so re-rendering a page overwrites its previous
    // preview.
    jpgCache.outputStream().useSuspending { stream ->
        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
    }

    // Set only after the JPEG is fully written.
    canvasPreview = currentPageIndex to fileUri(jpgCache).toString()
}
