/*
 * Bridges a completed Task of String to a suspended coroutine: a successful result is sent as an
 * event and resumes true, cancellation cancels the coroutine, and other failures are logged then
 * resume false.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.logException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

private class SendEventListener(private val continuation: CancellableContinuation<Boolean>) : OnCompleteListener<String> {
        override fun onComplete(task: Task<String>) {
            try {
                // task.result throws if the task did not succeed, so failures reach the catch
                // below.
                sendEvent(task.result)
                continuation.resume(true)
            } catch (t: Throwable) {
                // Cancellation cancels the waiting coroutine rather than being logged or reported as false.
                if (t is CancellationException) {
                    continuation.cancel(t)
                    return
                }

                logException(5, t)
                continuation.resume(false)
            }
        }
    }
