// Stand-in for the app's video upload service (it uploads to the app's video servers, which can't be
// had): it takes the upload the editor hands it and stops; nothing is uploaded.
package com.dorderio.app.network

import android.app.Service
import android.content.Intent
import android.os.IBinder

class VideoUploadService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
