package com.dorderio.app.model

import android.os.Handler
import android.os.Looper
import com.dorderio.app.utilities.eventSubscribers

/**
 * A command sent over the app's event bus: [post] hands it, on the main thread, to the
 * `onEventMainThread(BusEvent)` of each object registered with `registerEvents`.
 */
class BusEvent(val command: String, val data: Any? = null) {
    fun post() {
        Handler(Looper.getMainLooper()).post {
            for (subscriber in eventSubscribers) {
                subscriber.javaClass.methods.firstOrNull { it.name == "onEventMainThread" && it.parameterTypes.singleOrNull() == BusEvent::class.java }
                    ?.invoke(subscriber, this)
            }
        }
    }

    /** Posts the event after [delayMillis]. */
    fun send(delayMillis: Long = 0) {
        Handler(Looper.getMainLooper()).postDelayed({ post() }, delayMillis)
    }
}
