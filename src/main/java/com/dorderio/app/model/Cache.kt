package com.dorderio.app.model

/** Values loaded from the server for the life of the process. */
object Cache {
    /** Card prices by product ("credits.1", "credits.3.offer"). */
    val productPrices: MutableMap<String, Double> = mutableMapOf()
}
