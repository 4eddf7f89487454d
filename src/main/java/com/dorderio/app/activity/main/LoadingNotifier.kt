/*
 * Posts the built loading notification under the activity's hash code, so repeat posts replace it.
 */
package com.dorderio.app.activity.main

import android.app.NotificationManager
import androidx.core.app.NotificationCompat

internal suspend fun NotificationManager.notifyLoading(activity: DesignEditorActivity, b: NotificationCompat.Builder) {
    notify(activity.hashCode(), b.build())
}
