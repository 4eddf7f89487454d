/*
 * Delegates to loadCache with the picker and returns its Boolean result.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.utilities.App

internal suspend fun App.cacheCheckFirst(picker: MediaSourcePicker): Boolean {
    return loadCache(picker)
}
