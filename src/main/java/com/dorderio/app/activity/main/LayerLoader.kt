/*
 * Loads layers for the given elements through DesignEditorActivity.loadLayers, using the
 * activity's design JSON, and passes the resulting list to the caller's callback.
 */
package com.dorderio.app.activity.main

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.launchWithActivity
import com.dorderio.core.util.withActivity

class LayerLoader(
    private val elements: List<EditorElement>,
    private val inSelection: Boolean,
    private val activity: DesignEditorActivity,
    private val callback: (List<EditorElement>) -> Unit
) {
    suspend fun run(holder: CoroutineScopeHolder<DesignEditorActivity>) {
        DesignEditorActivity.loadLayers(holder, elements, inSelection,
            activity.designJson, null, 0) { layers ->
            // Hand the layers over only while the activity is still alive
            holder.reference.get()?.launchWithActivity(ctx = activity.lifecycleScope) {
                withActivity { callback(layers) }
            }
        }
    }
}
