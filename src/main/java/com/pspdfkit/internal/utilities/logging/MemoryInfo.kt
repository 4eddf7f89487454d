/*
 * Reads the system's memory figures and formats them as one log line in whole megabytes.
 */
package com.pspdfkit.internal.utilities.logging

import android.app.ActivityManager
import android.content.Context

internal fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo {
    val info = ActivityManager.MemoryInfo()
    (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)?.getMemoryInfo(info)
    return info
}

/**
 * Bytes are divided by 1048576 and truncated, so 1,610,612,736 bytes shows as 1536 MB.
 */
internal fun getMemoryInfoLogMessage(info: ActivityManager.MemoryInfo): String =
    "available ${info.availMem / 1048576} MB of ${info.totalMem / 1048576} MB, threshold ${info.threshold / 1048576} MB, low: ${info.lowMemory}"
