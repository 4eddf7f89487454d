/* Stand-in for the PDF SDK's native engine (the engine can't be had here): memory notifications to the core. */
package com.pspdfkit.internal.jni

enum class NativeMemoryNotificationLevel { WARNING, CRITICAL }

object NativeNativeServices {
    /** Levels the core received, newest last. */
    @JvmStatic
    val receivedNotifications: MutableList<NativeMemoryNotificationLevel> = java.util.Collections.synchronizedList(ArrayList())

    @JvmStatic
    fun memoryNotification(level: NativeMemoryNotificationLevel) {
        receivedNotifications.add(level)
    }
}
