package com.dorderio.app.utilities

import android.util.Log

/** Reports an analytics event: no analytics service here, so the event goes to the log. */
fun sendEvent(event: String) {
    Log.i("Analytics", event)
}
