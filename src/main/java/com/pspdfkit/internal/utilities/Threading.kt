package com.pspdfkit.internal.utilities

import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import io.reactivex.rxjava3.core.Scheduler
import java.util.concurrent.Callable

/**
 * Interface exposing APIs for running on other threads.
 */
internal interface Threading {

    /**
     * @return Returns `true` if the current thread is the UI thread.
     */
    fun isUiThread(): Boolean

    /**
     * Asserts that the current thread is the Ui-thread.
     *
     * @param exceptionMessage The exception message if the current thread is not the UI thread.
     */
    fun ensureUiThread(exceptionMessage: String) {
        if (!isUiThread()) {
            throw IllegalStateException(exceptionMessage)
        }
    }

    /**
     * Asserts that the current thread is not the Ui-thread.
     *
     * @param exceptionMessage The exception message if the current thread is the UI thread.
     */
    fun ensureBackgroundThread(exceptionMessage: String) {
        if (isUiThread()) {
            throw IllegalStateException(exceptionMessage)
        }
    }

    /**
     * Run the callable on the UI thread and return its result.
     * @param callable The callable to call.
     * @param <Result> Result type of the callable.
     * @return The result.
     */
    fun <Result> runOnTheMainThread(callable: Callable<Result>): Result

    /**
     * Run a runnable on the UI thread.
     * @param runnable The runnable.
     */
    fun runOnTheMainThread(runnable: Runnable)

    /**
     * Post the callable on the UI thread and return its result.
     * @param callable The callable to call.
     * @param <Result> Result type of the callable.
     * @return The result.
     */
    fun <Result> postOnTheMainThread(callable: Callable<Result>): Result

    /**
     * Post a runnable on ui thread.
     */
    fun postOnTheMainThread(runnable: Runnable)

    /**
     * Returns the scheduler for background work.
     */
    fun getBackgroundScheduler(): Scheduler

    fun getBackgroundScheduler(priority: Int): Scheduler

    /**
     * Returns a new priority scheduler.
     *
     * @param threadName The name of the scheduler's threads.
     * @param numberOfThreads The number of threads of the scheduler.
     */
    fun getNewPriorityScheduler(threadName: String, numberOfThreads: Int): PriorityScheduler

    /**
     * Returns a scheduler for I/O work with the given priority.
     */
    fun getIoScheduler(priority: Int): Scheduler
}
