/*
 * Posts a dismissible warning notification saying a named file failed to download. Tapping it, or
 * its contact action, opens the redirect activity at the report-issue target. The intent carries
 * an item tag built from the design's type name.
 */
package com.dorderio.app.activity.main

import android.app.NotificationManager
import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dorderio.app.RedirectActivity
import com.dorderio.app.utilities.AccountManager
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.base.getAppColor
import com.dorderio.core.base.getFormattedString
import com.dorderio.core.base.getStringRes
import com.dorderio.core.base.isTablet
import com.dorderio.core.util.IntentHelper
import com.dorderio.core.util.createNotificationChannel
import com.dorderio.core.util.pendingIntentFlags
import com.fluer.app.R

class FailedDownloadNotifier(private val notificationId: Int, private val activity: DesignEditorActivity, private val nameWithExtension: String, private val export: DesignEditorActivity.Export) {

    suspend operator fun invoke(manager: NotificationManager) {
        // The channel is created first because the builder needs the channel id it returns.
        val channelId: String =
            manager.createNotificationChannel("2.info", getStringRes(R.string.system))

        val builder: NotificationCompat.Builder = NotificationCompat.Builder(activity, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setColor(getAppColor(activity))
            .setAutoCancel(true)
            .setOngoing(false)
            .setContentText(getFormattedString(R.string.failed_to_download_s, nameWithExtension))

        // Tablets get no title, so only the failure text is shown there.
        if (!isTablet)
            builder.setContentTitle(getStringRes(R.string.app_name_full))

        // Using notificationId as the request code keeps this pending intent apart from those of
        // notifications with other ids, since differing extras alone do not. A type name of poster
        // gives the item poster_save_error.
        val intent = PendingIntent.getActivity(activity, notificationId,
            IntentHelper.createIntent(activity, RedirectActivity::class.java,
                "index" to RedirectTarget.REPORT_ISSUE.ordinal, "item" to "${export.design.typeName}_save_error"),
            pendingIntentFlags())

        builder.setContentIntent(intent)
        // The contact action reuses the body-tap intent, so both open the same report-issue
        // target.
        builder.addAction(2131232903, getFormattedString(R.string.contact_s, AccountManager.supportEmail()), intent)
        manager.notify(notificationId, builder.build())
    }

}
