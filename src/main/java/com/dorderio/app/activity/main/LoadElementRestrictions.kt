/*
 * Passes the whole restrictions array to applyRestrictions, then stores the background element's
 * own restrictions in elementRestrictions. A 204 response with no body applies an empty array
 * instead. Afterwards the background key always holds an entry, falling back to
 * defaultRestrictions().
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.defaultRestrictions
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.elementKey
import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun DesignEditorActivity.loadElementRestrictions(response: ApiResponse<JSONArray>) {
    response.body.let { restrictions ->
        if (restrictions != null) {
            applyRestrictions(restrictions)

            (0 until restrictions.length()).mapNotNull { i -> restrictions.optJSONObject(i) }.forEach {
                // Only an entry whose element_id equals the background key is kept; every other
                // entry maps to null and is skipped.
                val elementId =
                        it.optString("element_id")?.takeIf { eid -> eid == elementKey(
                            ElementType.background
                        ) }

                if (elementId != null) {
                    try {
                        // The restrictions field is JSON text that defaults to "{}". A parse
                        // failure is logged at level 6 and the loop continues, while cancellation
                        // is rethrown.
                        elementRestrictions.put(elementId, JSONObject(it.optString("restrictions", "{}")))
                    } catch (e: Throwable) {
                        if (e is CancellationException) throw e
                        ErrorReporter.log(6, e)
                    }
                }
            }
        } else if (response.code == 204) {
            applyRestrictions(JSONArray())
        }
    }

    if (!elementRestrictions.has(elementKey(
            ElementType.background
        )))
        elementRestrictions.put(elementKey(
            ElementType.background
        ), defaultRestrictions())
}
