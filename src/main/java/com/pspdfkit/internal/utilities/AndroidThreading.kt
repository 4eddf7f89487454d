/*
 * Routes work between Android's main thread and RxJava schedulers. Background work shares one
 * PriorityScheduler sized to the processor count, with a priority view handed out per call, while
 * IO work goes to RxJava's shared io scheduler. The "run" variants execute in place when already
 * on the UI thread, and the "post" variants always queue onto the main Looper. The Callable
 * variants block the caller until the main thread returns a value.
 */
package com.pspdfkit.internal.utilities

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.util.ExceptionHelper
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Callable
import java.util.concurrent.Executor

@StabilityInferred(parameters = 0)
internal class AndroidThreading : Threading {

    /**
     * Built once per instance, so every background scheduler handed out shares this pool; an
     * 8-core device gives 8 threads.
     */
    private val computationScheduler: PriorityScheduler = getNewPriorityScheduler("pspdfkit-computation", Runtime.getRuntime().availableProcessors())
    private val mainThreadExecutor: Executor = UiThreadExecutor()

    /**
     * When false this will always queue the Runnable onto the main Thread even if we're already on
     * the main Thread.
     * When true this will check if we're already on the main Thread and if so this will directly
     * execute the code block.
     */
    private fun executeOnTheMainThread(runnable: Runnable, immediatelyIfPossible: Boolean) {
        if (immediatelyIfPossible && isUiThread()) {
            runnable.run()
        } else {
            mainThreadExecutor.execute(runnable)
        }
    }

    /**
     * A thread without a Looper gets null from myLooper, so it counts as not the UI thread.
     */
    override fun isUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    override fun getBackgroundScheduler(): Scheduler {
        return getBackgroundScheduler(5)
    }

    override fun getBackgroundScheduler(priority: Int): Scheduler {
        return computationScheduler.priority(priority)
    }

    override fun getIoScheduler(priority: Int): Scheduler {
        return Schedulers.io()
    }

    override fun getNewPriorityScheduler(threadName: String, numberOfThreads: Int): PriorityScheduler {
        return PriorityScheduler(threadName, numberOfThreads)
    }

    override fun runOnTheMainThread(runnable: Runnable) {
        executeOnTheMainThread(runnable, true)
    }

    override fun postOnTheMainThread(runnable: Runnable) {
        executeOnTheMainThread(runnable, false)
    }

    override fun <Result> runOnTheMainThread(callable: Callable<Result>): Result {
        return executeOnTheMainThread(callable, true)
    }

    override fun <Result> postOnTheMainThread(callable: Callable<Result>): Result {
        return executeOnTheMainThread(callable, false)
    }

    private fun <Result> executeOnTheMainThread(callable: Callable<Result>, immediatelyIfPossible: Boolean): Result {
        return try {
            if (immediatelyIfPossible && isUiThread()) {
                callable.call()
            } else {
                // The callable is subscribed on the main scheduler, and the calling thread waits
                // in blockingGet until the result arrives.
                @Suppress("UNCHECKED_CAST")
                (Single.fromCallable(callable as Callable<Any>).subscribeOn(AndroidSchedulers.mainThread()).blockingGet() as Result)
            }!!
        } catch (e: Exception) {
            // A null result fails on either path with a NullPointerException. RuntimeExceptions
            // and Errors propagate unchanged, while checked exceptions are wrapped in a
            // RuntimeException.
            throw ExceptionHelper.wrapOrThrow(e)
        }
    }

    class UiThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }
}
