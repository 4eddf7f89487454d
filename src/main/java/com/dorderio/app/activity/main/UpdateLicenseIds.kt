/*
 * Moves licenseables entries to new keys, using the id and externalId pairs read from the JSON
 * elements array.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.addElementsTo
import com.dorderio.core.util.optStringOrNull
import org.json.JSONObject

/**
 * Null unless both the id and externalId strings are present.
 */
private fun JSONObject.toIdPair() =
    optStringOrNull("id")?.let { id -> optStringOrNull("externalId")?.let { externalId -> Pair(id, externalId) } }

internal fun updateLicenseIds(joParams: JSONObject, activity: DesignEditorActivity) {
    joParams.getJSONArray("elements").addElementsTo(mutableSetOf()) { toIdPair() }.forEach { (id, externalId) ->
        if (activity.licensedElements[id]?.licenseId != id) {
            // If no entry, or more than one entry, carries this externalId, nothing is moved.
            val matchingUsedAsset = activity.licenseables.entries.singleOrNull { externalId == it.value.licenseId }

            matchingUsedAsset?.let { usedAssetEntry ->
                val asset = usedAssetEntry.value
                val oldId = usedAssetEntry.key

                if (oldId != id) {
                    activity.licenseables.remove(oldId)
                    activity.licenseables[id] = asset
                }
            }
        }
    }
}
