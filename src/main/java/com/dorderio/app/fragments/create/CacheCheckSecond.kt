/*
 * Passes the picker to loadCache and returns the Boolean it produces.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.utilities.App

internal suspend fun App.cacheCheckSecond(picker: MediaSourcePicker): Boolean {
    return loadCache(picker)
}
