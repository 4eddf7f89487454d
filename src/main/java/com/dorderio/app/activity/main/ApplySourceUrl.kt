package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.utilities.withSubPath
import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.isWebUrl
import com.dorderio.core.util.optNullableString
import com.dorderio.core.util.withReference

import org.json.JSONObject

/**
 * Applies the source URL from [joParams] to the element with the given [id] and refreshes the element actions
 * when the availability of the remove background action has changed.
 *
 * @param joParams may contain a "source" object with a "url" string.
 */
suspend fun CoroutineScopeHolder<DesignEditorActivity>.applySourceUrl(joParams: JSONObject?, id: String) {
    val activity = reference.get() ?: return
    val elements = activity.elements ?: return
    val sourceUrl = joParams?.optJSONObject("source")?.optNullableString("url")

    if (sourceUrl != null) {
        elements.firstOrNull { e -> e.id == id }?.apply {
            url = sourceUrl
            // Thumbnails are derived only for web URLs; other URLs keep the previous thumbUrl.
            if (sourceUrl.isWebUrl())
                thumbUrl = sourceUrl.withSubPath("/thumb/")
            // If the activity is gone, this returns from the whole function, skipping the action
            // refresh.
            updateApplicableActions(reference.get() ?: return)
        }
    }

    // Re-read, because the activity may have been released while the element was updated.
    val currentActivity = reference.get() ?: return
    val mainActions = currentActivity.getElementActions(elements = elements) ?: return
    val items = reference.get()?.items

    // Nothing to refresh if the remove background option is still equally available
    if (items != null) {
        if (items.any { it.type == ElementActionType.RemoveBackground } == mainActions.any { it.type == ElementActionType.RemoveBackground })
            return
    }

    withReference {
        updateElementActions(mainActions)
    }
}
