/*
 * Deletes every rendered preview file of the given pages, one per RenderSize suffix, and
 * invalidates each file in the image cache so later loads do not reuse stale images.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.DesignPage
import com.dorderio.app.utilities.RenderSize
import com.dorderio.core.util.picasso
import com.dorderio.core.util.renderFileSuffix
import java.io.File

class DocumentSavedCleanup(
    private val pages: List<DesignPage>
) {
    suspend operator fun invoke() {
        pages.forEach { page ->
            RenderSize.values().forEach { size ->
                val localFile = File(page.previewPath + size.renderFileSuffix)
                // A missing file makes delete return false, which is ignored.
                localFile.delete()
                picasso().invalidate(localFile)
            }
        }
    }
}
