package com.dorderio.app.model

/** A command sent over the app's event bus to the screens' `onEventMainThread(BusEvent)`. */
class BusEvent(val command: String, val data: Any? = null)
