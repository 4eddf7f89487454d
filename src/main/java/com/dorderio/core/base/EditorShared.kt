package com.dorderio.core.base

import com.dorderio.app.Dorderio

// Helpers the editor shares with the fragments' issue (10), written the same way there; one copy
// stays when both are in main.

fun stringOf(id: Int): String = Dorderio.instance.getString(id)

val gson: com.google.gson.Gson = com.google.gson.Gson()
