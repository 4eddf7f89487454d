/*
 * A base for started services that show progress in notifications keyed by a string tag. The
 * numeric id comes from the tag's hash, so notify, cancelNotification and pendingIntent all
 * address the same entry for the same tag. The class name of each running subclass sits in
 * runningServices from onCreate to onDestroy. The scope runs on the main thread and is cancelled
 * in onDestroy, so coroutines launched by subclasses end with the service.
 */
package com.dorderio.app.network

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dorderio.core.util.pendingIntentFlags
import com.fluer.app.R
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * A started service that reports its work in notifications, one per tag. An intent goes to
 * [handleIntent]; a restart without one (the system brings the service back after the app's process
 * was killed) goes to [onAppKilled].
 */
abstract class NotificationService : Service() {
    abstract val isInProgress: Boolean
    abstract val title: String

    /** The tag of the notification shown last. */
    var currentTag: String? = null

    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    abstract fun handleIntent(intent: Intent)

    open fun onAppKilled() {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Keyed by class name, so each subclass appears once however many intents it handles.
        runningServices += javaClass.name
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) onAppKilled() else handleIntent(intent)
        // START_STICKY lets the system restart the service with a null intent, which then reaches
        // onAppKilled.
        return START_STICKY
    }

    override fun onDestroy() {
        runningServices -= javaClass.name
        scope.cancel()
        super.onDestroy()
    }

    /**
     * The request code is the same hash as the notification id, so each key maps to its own
     * PendingIntent.
     */
    fun pendingIntent(key: String, intent: Intent): PendingIntent =
        PendingIntent.getService(this, notificationId(key), intent, pendingIntentFlags())

    fun notify(
        channel: String?,
        id: String,
        title: String,
        contentIntent: PendingIntent? = null,
        autoCancel: Boolean = false,
        build: (NotificationCompat.Builder) -> Unit
    ) {
        val channelId = channel ?: DEFAULT_CHANNEL
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On API 26 and up the channel is created once; its name is the service's title at that
        // moment.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null)
            manager.createNotificationChannel(NotificationChannel(channelId, this.title, NotificationManager.IMPORTANCE_DEFAULT))
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setAutoCancel(autoCancel)
        contentIntent?.let { builder.setContentIntent(it) }
        build(builder)
        // Updated on every notify, so it holds the tag of the latest notification, whichever
        // service call posted it.
        currentTag = id
        manager.notify(id, notificationId(id), builder.build())
    }

    fun notifyMessage(id: String, title: String, build: (NotificationCompat.Builder) -> Unit) =
        notify(null, id, title, autoCancel = true, build = build)

    fun notifyProgress(id: String, title: String, indeterminate: Boolean) =
        notify(null, id, title) {
            // The caller's title heads the notification and the service's title becomes its text.
            // With indeterminate false, the progress values of zero show no bar until a later
            // notify sets real ones.
            it.setContentText(this.title).setOngoing(true).setProgress(0, 0, indeterminate)
        }

    /** Removes the notification [id]; with [notify], the service also stops once nothing is in progress. */
    fun cancelNotification(id: String, notify: Boolean) {
        NotificationManagerCompat.from(this).cancel(id, notificationId(id))
        if (currentTag == id) currentTag = null
        // With notify false, the caller decides when to stop, as DownloadProjectService does after
        // its own counter check.
        if (notify && !isInProgress) stopSelf()
    }

    companion object {
        const val DEFAULT_CHANNEL = "default"

        val runningServices: MutableSet<String> = ConcurrentHashMap.newKeySet()

        fun notificationId(key: String): Int = key.hashCode()
    }
}
