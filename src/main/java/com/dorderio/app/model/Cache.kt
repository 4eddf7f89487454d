package com.dorderio.app.model

/** Values loaded from the server for the life of the process. */
object Cache {
    /** Card prices by product ("credits.1", "credits.3.offer"). */
    val productPrices: MutableMap<String, Double> = mutableMapOf()

    /** Members of each team, by team id (null: the user's own team). */
    val teamMembers: MutableMap<Long?, MutableList<TeamMember>> = java.util.Collections.synchronizedMap(HashMap())
}
