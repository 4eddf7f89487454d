package com.dorderio.app.model

import android.os.Handler
import android.os.Looper
import com.dorderio.app.utilities.eventSubscribers

/**
 * A command sent over the app's event bus: [post] hands it, on the main thread, to the
 * `onEventMainThread(BusEvent)` of each object registered with `registerEvents`. Besides [data] it
 * may carry a [text], a [number], an [extraText], a [flag], a [tag], an [id], an [item], a [project] and
 * lists of [items] and [extraItems].
 */
class BusEvent(
    val command: String,
    val text: String? = null,
    val number: Int? = null,
    val extraText: String? = null,
    val data: Any? = null,
    val flag: Boolean? = null,
    val tag: Any? = null,
    val id: Long? = null,
    val item: Any? = null,
    val project: Project? = null,
    val items: List<*>? = null,
    val extraItems: List<*>? = null
) {
    /** An event that carries [data], and maybe a [number] and a [text]. */
    constructor(command: String, data: Any?, number: Int? = null, text: String? = null) : this(command, text, number, null, data)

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
