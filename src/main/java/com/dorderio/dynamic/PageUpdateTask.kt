/*
 * Refreshes one changed page. Its render files for each RenderSize are deleted and invalidated in
 * the image cache, then a cmdUpdateProjectPage event carrying the page index and the project is
 * posted.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.DesignPage
import com.dorderio.app.utilities.RenderSize
import com.dorderio.core.util.workContext
import com.dorderio.core.util.picasso
import com.dorderio.core.util.renderFileSuffix
import java.io.File
import kotlinx.coroutines.withContext

class PageUpdateTask(
    private val page: DesignPage,
    private val coordinator: PspdfCoordinator,
    private val pageIndex: Int
) {
    suspend operator fun invoke() {
        with (page) {
            RenderSize.values().forEach { size ->
                val localFile = File("$previewPath${size.renderFileSuffix}")
                localFile.delete()
                picasso().invalidate(localFile)
            }
            // Posting after the deletions means handlers redrawing this index find no old render.
            withContext(workContext) {
                BusEvent("cmdUpdateProjectPage", number = pageIndex, item = coordinator.project).post()
            }
        }
    }
}
