/*
 * Runs a block with StrictMode checks relaxed, then restores the previous policies in finally
 * blocks, so they are reset even when the block throws.
 */
package com.pspdfkit.internal.utilities

import android.os.StrictMode

internal object StrictModeUtils {

    /**
     * allowThreadDiskReads permits disk reads on this thread and returns the prior thread policy,
     * which is put back afterwards.
     */
    @JvmStatic
    fun <T> ignoreDiskReadsStrictModeViolation(action: () -> T): T = StrictMode
        .allowThreadDiskReads()
        .let { oldPolicy ->
            try {
                action()
            } finally {
                StrictMode.setThreadPolicy(oldPolicy)
            }
        }

    @JvmStatic
    fun <T> ignoreStrictModeViolations(action: () -> T): T {
        // Both policies are captured before LAX disables the thread and VM checks, so both can be
        // restored.
        val oldThreadPolicy = StrictMode.getThreadPolicy()
        val oldVmPolicy = StrictMode.getVmPolicy()
        return try {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX)
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX)
            action()
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy)
            StrictMode.setVmPolicy(oldVmPolicy)
        }
    }

    @JvmStatic
    fun ignoreDiskReadsStrictModeViolation(action: Runnable) = StrictMode
        .allowThreadDiskReads()
        .let { oldPolicy ->
            try {
                action.run()
            } finally {
                StrictMode.setThreadPolicy(oldPolicy)
            }
        }
}
