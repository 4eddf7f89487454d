/*
 * Registers a ComponentCallbacks2 listener that turns Android memory-pressure callbacks into
 * native core memory notifications. onTrimMemory looks the raw level up in the
 * handledOsMemoryNotifications table and forwards only the entries that carry a core level.
 * onLowMemory always forwards CRITICAL. Forwarding goes through trimCoreMemoryAsync, which makes
 * the native call on an IO coroutine and then logs memory info again, so a log entry from before
 * and after each trim can be compared. Each call to initialize registers a new callback object on
 * the given context.
 */
package com.pspdfkit.internal.core

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import com.pspdfkit.internal.jni.NativeMemoryNotificationLevel
import com.pspdfkit.internal.jni.NativeNativeServices
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import com.pspdfkit.internal.utilities.logging.getMemoryInfo
import com.pspdfkit.internal.utilities.logging.getMemoryInfoLogMessage
import com.pspdfkit.utils.PdfLog
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * OS memory signals handler. Forwards the signals to the native core engine.
 */
@Deprecated("Google dropped support for memory notifications since API 34. No replacement.")
object MemoryNotificationHandler {
    private const val LOG_TAG = "PSDPF.MemoryNotHandler"

    /**
     * Initialize the handler and the global callbacks.
     */
    @JvmStatic
    fun initialize(context: Context) {
        // The passed context receives the callbacks and is also captured to read memory info for
        // the log messages.
        context.registerComponentCallbacks(object : ComponentCallbacks2 {

            @Deprecated("Deprecated in Java")
            override fun onLowMemory() {
                PdfLog.i(
                    LOG_TAG,
                    "`onLowMemory` signal received. ${getMemoryInfoLogMessage(getMemoryInfo(context))}"
                )
                trimCoreMemoryAsync(NativeMemoryNotificationLevel.CRITICAL)
            }

            override fun onConfigurationChanged(newConfig: Configuration) {
                // nothing
            }

            override fun onTrimMemory(level: Int) {
                // Levels missing from the table return here without logging. For example,
                // TRIM_MEMORY_RUNNING_CRITICAL is found and maps to CRITICAL, so it is logged and
                // forwarded.
                val memorySignal = handledOsMemoryNotifications[level] ?: return
                // TRIM_MEMORY_UI_HIDDEN, TRIM_MEMORY_BACKGROUND and TRIM_MEMORY_MODERATE are
                // listed with a null core level, so they stop here and are neither logged nor
                // forwarded.
                if (memorySignal.coreLevel == null) {
                    return
                }

                PdfLog.i(
                    LOG_TAG,
                    "OS memory trim signal received: ${memorySignal.name} " +
                        "(core level: ${memorySignal.coreLevel}). [${getMemoryInfoLogMessage(getMemoryInfo(context))}]",
                )
                trimCoreMemoryAsync(memorySignal.coreLevel)
            }
        })
    }

    /**
     * Triggers the memory trim of the C++ Core memory.
     * - signals: [handledOsMemoryNotifications]
     * - trigger methods: [ComponentCallbacks2.onTrimMemory], [ComponentCallbacks2.onLowMemory]
     */
    private fun trimCoreMemoryAsync(coreMemoryNotificationLevel: NativeMemoryNotificationLevel) {
        // A fresh scope is created for every signal and is never kept or cancelled, so the native
        // trim runs off the callback thread and is not tied to any lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            NativeNativeServices.memoryNotification(coreMemoryNotificationLevel)
            // log the memory info after the trim
            PdfLog.d(LOG_TAG, "Core memory trimmed: [${getMemoryInfoLogMessage(getMemoryInfo(ApplicationContextProvider.applicationContext))}]")
        }
    }

    /**
     * The OS trim memory signals that we can use to trim the C++ core
     */
    data class MemorySignal(val name: String, val coreLevel: NativeMemoryNotificationLevel?)

    /**
     * Most important trim memory signals only, you can add more for further debugging.
     */
    private val handledOsMemoryNotifications: Map<Int, MemorySignal> = mapOf(
        Pair(
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN,
            MemorySignal("TRIM_MEMORY_UI_HIDDEN", null),
        ),
        Pair(
            ComponentCallbacks2.TRIM_MEMORY_BACKGROUND,
            MemorySignal("TRIM_MEMORY_BACKGROUND", null),
        ),
        Pair(
            ComponentCallbacks2.TRIM_MEMORY_MODERATE,
            MemorySignal("TRIM_MEMORY_MODERATE", null),
        ),
        Pair(
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
            MemorySignal("TRIM_MEMORY_RUNNING_LOW", NativeMemoryNotificationLevel.WARNING),
        ),
        Pair(
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE,
            MemorySignal("TRIM_MEMORY_RUNNING_MODERATE", NativeMemoryNotificationLevel.WARNING),
        ),
        Pair(
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL,
            MemorySignal("TRIM_MEMORY_RUNNING_CRITICAL", NativeMemoryNotificationLevel.CRITICAL),
        ),
        Pair(
            ComponentCallbacks2.TRIM_MEMORY_COMPLETE,
            MemorySignal("TRIM_MEMORY_COMPLETE", NativeMemoryNotificationLevel.WARNING),
        ),
    )
}
