/*
 * Posts the page's data on the event bus as loaded restrictions, tagged with the project's
 * timestamp.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.BusEvent

internal suspend fun PageOrder.checkRestrictions() {
    BusEvent("cmdRestrictionsLoaded", tag = project.timestamp, data = data).post()
}
