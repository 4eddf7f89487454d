/*
 * Posts the given bus event through the event's own post method.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.BusEvent

fun postFileDownloadEvent(event: BusEvent) {
    event.post()
}
