/*
 * Prepares the editor once connectivity is available: it sets the layers tool's selection from its
 * feature flag, then loads fonts if none are loaded and shows a toast on failure.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.editor.EditorFeatures
import com.dorderio.core.base.localizedString
import com.dorderio.core.util.ToastUtils
import com.dorderio.core.util.isOnline
import com.fluer.app.R
import kotlinx.coroutines.flow.update

internal suspend fun DesignEditorActivity.showEditor() {
    // Nothing below runs until this call returns.
    connectivityChecker.awaitConnectivity()

    topBarItems.update { tools ->
        tools.map { tool ->
            tool.copy(
                selected = when (tool.action) {
                    // Only the layers tool changes; every other tool keeps its selection.
                    EditorTopBarActionType.LAYERS -> EditorFeatures.isEnabled("layers")
                    else -> tool.selected
                }
            )
        }
    }

    // Short-circuit: loadFonts() runs only when no fonts are loaded yet, and a false result
    // triggers the toast.
    if (Fonts.loadedFonts.isEmpty() && !repository.loadFonts())
        // The second toast line depends on isOnline: retry soon when online, check the connection
        // when offline.
        ToastUtils.showToast(this, "${localizedString(R.string.could_not_access_google_fonts)}\n${localizedString(if (isOnline(this)) R.string.please_try_again_soon else R.string.please_check_your_connection)}")
}
