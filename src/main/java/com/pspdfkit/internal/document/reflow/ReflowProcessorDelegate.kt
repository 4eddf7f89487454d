/*
 * Bridges the native reflow processor delegate to an optional listener, passing on cancellation
 * polls and page progress.
 */
package com.pspdfkit.internal.document.reflow

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.jni.NativeReflowProcessorDelegate

@StabilityInferred(parameters = 0)
internal class ReflowProcessorDelegate(private val listener: ReflowProcessorListener?) : NativeReflowProcessorDelegate() {

    override fun isCanceled(): Boolean {
        // With no listener this returns false, so the work is never reported as canceled.
        return listener?.isCanceled() ?: false
    }

    override fun progress(currentPage: Int, totalPages: Int) {
        // Without a listener, progress updates are dropped.
        listener?.progress(currentPage, totalPages)
    }
}
