/*
 * Starts a download through the notification service, using the unknown-size variant when size is
 * null; url must not be null.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.FileNotificationService

class FileDownloadStarter(private val url: String?, private val name: String) {

    suspend operator fun invoke(size: Long?) {
        if (size != null)
            FileNotificationService.download(url!!, name)
        else
            FileNotificationService.downloadUnknownSize(url!!, name)
    }

}
