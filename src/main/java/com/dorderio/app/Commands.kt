package com.dorderio.app

import com.dorderio.app.model.BusEvent

/** Tells the registered screens that [command] happened. */
fun postCommand(command: String) = BusEvent(command).post()
