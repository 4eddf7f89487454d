/*
 * Suspend wrapper that calls the given callback once and then returns.
 */
package com.dorderio.app.activity.main

internal suspend fun runAndDo(andDo: () -> Unit) {
    andDo()
}
