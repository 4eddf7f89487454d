/*
 * Loads the web string through the application context and passes it to the activity's static
 * callback.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.loadWebString

class WebStringLoader(private val activity: DesignEditorActivity) {

    suspend operator fun invoke() {
        val webString = activity.applicationContext.loadWebString()
        DesignEditorActivity.onWebStringLoaded(activity, webString)
    }

}
