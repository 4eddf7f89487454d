/*
 * Posts bus commands and logs warnings together with their cause.
 */
package com.dorderio.app

import com.dorderio.app.model.BusEvent
import com.dorderio.core.util.logWarning

/** Posts the bus command [command]. */
fun postEvent(command: String) = BusEvent(command).post()

/**
 * Joins the message and throwable as "message: throwable" for the one-argument core logger.
 */
fun logWarning(message: String, t: Throwable) = logWarning("$message: $t")
