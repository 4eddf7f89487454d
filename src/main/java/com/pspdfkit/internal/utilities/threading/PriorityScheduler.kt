/*
 * Wraps a fixed-size pool of daemon threads whose work queue orders tasks by priority, and hands
 * out RxJava schedulers that tag each task with a given priority. Every scheduler from priority()
 * feeds the same pool and queue.
 */
package com.pspdfkit.internal.utilities.threading

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/** A thread pool whose queued tasks run highest priority first, in submission order within a priority. */
internal class PriorityScheduler(threadName: String, numberOfThreads: Int) {
    private val threadCount = AtomicInteger()
    private val sequence = AtomicLong()
    /**
     * Core threads time out after 30 idle seconds. Tasks wait in the queue, and so get ordered,
     * only while every thread is busy.
     */
    private val executor = ThreadPoolExecutor(
        numberOfThreads, numberOfThreads, 30, TimeUnit.SECONDS, PriorityBlockingQueue(),
    ) { runnable -> Thread(runnable, "$threadName-${threadCount.incrementAndGet()}").apply { isDaemon = true } }
        .apply { allowCoreThreadTimeOut(true) }

    private inner class PriorityTask(val priority: Int, val runnable: Runnable) : Runnable, Comparable<PriorityTask> {
        private val order = sequence.getAndIncrement()
        override fun run() = runnable.run()
        /**
         * Higher priority sorts first: for priorities 5 and 1, 1.compareTo(5) is -1, so 5 runs
         * first. Equal priorities fall back to submission order.
         */
        override fun compareTo(other: PriorityTask): Int =
            if (priority != other.priority) other.priority.compareTo(priority) else order.compareTo(other.order)
    }

    fun priority(priority: Int): Scheduler = Schedulers.from(Executor { executor.execute(PriorityTask(priority, it)) })
}
