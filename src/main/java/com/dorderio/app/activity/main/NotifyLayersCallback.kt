/*
 * Holds an already loaded layer list and, when run, passes it to the callback inside the holder's
 * withActivity block.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.withActivity

private class NotifyLayersCallback(
    private val callback: (List<EditorElement>) -> Unit,
    private val layers: List<EditorElement>
)
{
    suspend fun run(holder: CoroutineScopeHolder<DesignEditorActivity>) {
        holder.withActivity {
            callback(layers)
        }
    }
}
