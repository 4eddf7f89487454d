/*
 * Builds one editor element from a page's raw JSON, expands it into layers through
 * DesignEditorActivity.loadLayers, and hands the resulting list to postResult on the editor's main
 * scope. Any failure other than cancellation is logged and reported by calling postResult with an
 * empty list through runOnActivity, so the caller gets a result either way.
 */
package com.dorderio.app.activity.main

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.DesignPage
import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.launchOnMain
import com.dorderio.core.util.logException
import com.dorderio.core.util.runOnActivity
import org.json.JSONObject
import java.util.concurrent.CancellationException

internal suspend fun CoroutineScopeHolder<DesignEditorActivity>.prepareLayers(pageId: String, rawJson: String?, editor: DesignEditorActivity, page: DesignPage, postResult: (List<EditorElement>) -> Unit) {
    var failed: Throwable? = null

    try {
        @Suppress("BlockingMethodInNonBlockingContext")
        val layer = EditorElement(JSONObject(rawJson), editor.designJson, page, reference.get(), false)
        DesignEditorActivity.loadLayers(this, listOf(layer), true, editor.designJson, layer, 0) { layers ->
            // Hand the layers back on the editor's scope, if the activity is still around
            reference.get()?.launchOnMain(scope = editor.lifecycleScope) {
                postResult(layers)
            }
        }
    } catch (e: Throwable) {
        // Rethrows cancellation so the coroutine still stops when its scope is cancelled.
        if (e is CancellationException) throw e
        logException(6, e)
        failed = e
    }

    if (failed != null) {
        runOnActivity {
            // Notify that layers could not be prepared
            postResult(listOf())
        }
    }
}
