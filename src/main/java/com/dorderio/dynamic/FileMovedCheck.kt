/*
 * Shows a toast saying the file was moved, removed or renamed when file no longer exists,
 * switching to mainContext for it; otherwise it does nothing.
 */
package com.dorderio.dynamic

import android.view.View
import com.dorderio.core.util.ToastUtils
import com.dorderio.core.util.mainContext
import com.fluer.app.R
import java.io.File
import kotlinx.coroutines.withContext

suspend fun checkFileMoved(file: File, view: View) {
    if (!file.exists())
        withContext(mainContext) {
            ToastUtils.show(view, R.string.file_was_moved_removed_or_renamed)
        }
}
