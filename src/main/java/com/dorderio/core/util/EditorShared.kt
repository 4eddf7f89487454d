package com.dorderio.core.util

import com.google.gson.Gson
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// Helpers the editor shares with the fragments' issue (10), written the same way there; one copy
// stays when both are in main.

fun mainDispatcher(): CoroutineDispatcher = Dispatchers.Main

fun Any?.toJson(): String = Gson().toJson(this)

fun Any?.toJsonString(): String = Gson().toJson(this)

/** Work of a screen run in [scope], reaching the screen only while it is still there (weakly held). */
class CoroutineScopeHolder<T>(target: T, val scope: CoroutineScope) {
    val reference = WeakReference(target)
}
