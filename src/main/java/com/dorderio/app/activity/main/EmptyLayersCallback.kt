/*
 * Ignores the activity argument and hands the callback a new empty list.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

private class EmptyLayersCallback(private val callback: (List<EditorElement>) -> Unit) {
    operator fun invoke(activity: DesignEditorActivity) {
        callback(arrayListOf())
    }
}
