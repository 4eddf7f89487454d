/*
 * Rebuilds the download notification and reposts it under the same id, replacing the shown one; a
 * null builder posts nothing.
 */
package com.dorderio.app.activity.main

import android.app.NotificationManager

class DownloadNotificationRefresher(private val notificationId: Int, private val activity: DesignEditorActivity) {

    suspend operator fun invoke(manager: NotificationManager) {
        DesignEditorActivity.createDownloadNotificationBuilder(activity)?.build()?.let {
            manager.notify(notificationId, it)
        }
    }

}
