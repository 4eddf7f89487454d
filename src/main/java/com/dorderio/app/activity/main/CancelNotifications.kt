/*
 * Cancels the notification with the given id, then each notification whose id is derived from a
 * pending export's string form.
 */
package com.dorderio.app.activity.main

import android.app.NotificationManager
import com.dorderio.app.network.NotificationService

internal suspend fun cancelNotifications(nm: NotificationManager, hashCode: Int, pendingExports: List<DesignEditorActivity.Export>) {
    nm.cancel(hashCode)

    for (export in pendingExports)
        nm.cancel(NotificationService.notificationId(export.toString()))
}
