/*
 * Passes a URL straight to openUrlInApp on the editor activity for one installed app.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.openUrlInApp

internal suspend fun openInstalledAppUrl(activity: DesignEditorActivity, installedApp: App, url: String) {
    activity.openUrlInApp(installedApp, url)
}
