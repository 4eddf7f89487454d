package com.pspdfkit.internal.utilities

import android.annotation.SuppressLint
import com.pspdfkit.internal.Modules
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.exceptions.Exceptions
import io.reactivex.rxjava3.observers.DisposableMaybeObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.concurrent.Executors
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer

private const val LOG_TAG = "PSPDF.LazyObjectHolder"

/**
 * Simple object holder class that manages asynchronous access to an initialized object and gives an option to gracefully and succinctly
 * schedule tasks to run on that object once its ready or continue execution immediately if initialized.
 *
 * Preserves order of enqueued tasks and makes sure that all threads will get the same instance.
 */
internal class LazyObjectHolder<T : Any>() {
    internal fun interface Function<T> {
        fun apply(`object`: T)
    }

    private var lazyObject: T? = null
    private var tasksSubject = ReplaySubject.createWithSize<T>(1)
    private val tasksScheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())
    private var disposables = CompositeDisposable()
    private var asyncErrorHandler: Consumer<Throwable>? = null

    constructor(instance: T) : this() {
        notifyObjectInitialized(instance)
    }

    fun get(): T? = lazyObject

    /**
     * @return [lazyObject] or fails if it's null.
     */
    fun getNonNull(): T {
        val lazyObject = lazyObject
        requireState(lazyObject != null, "lazy object was null")
        return lazyObject!!
    }

    /**
     * Schedule a consumer function to be called on a reference to this object.
     * If the lazy object has been initialized already, it will be consumed immediately.
     * Otherwise scheduling will get queued and consumed once the object has been initialized.
     *
     * Note that this method always runs the function consumer on the UI thread, so it may be delayed if it's currently busy.
     *
     * Also note that this will always queue execution of [function] if there are any pending tasks, so you might accidentally create
     * a deadlock if you're using non-UI thread objects.
     */
    @SuppressLint("CheckResult")
    fun execute(function: Function<T>) {
        execute(function, false)
    }

    /**
     * Provides control over function execution queueing on subject instead of executing immediately on the lazy object.
     * This should only be used if you can guarantee that there is no other way that might modify the object without using
     * methods on the subject. The same caveats also apply here - make sure that queued tasks don't block the execution
     * if you're using non-UI thread objects from multiple threads, or you might create a deadlock.
     */
    @SuppressLint("CheckResult")
    fun execute(
        function: Function<T>,
        forceQueueingOnSubject: Boolean,
    ) {
        // Captured now, so later setAsyncErrorHandler calls don't affect tasks already queued.
        val asyncErrorHandler = asyncErrorHandler
        val lazyObject = lazyObject
        val obj = lazyObject
        // Runs at once only when the object exists, queueing is not forced, nothing is pending
        // (the same check hasEnqueuedTasks uses), and the caller is on the UI thread. Otherwise
        // the task is queued behind earlier tasks so their order is kept.
        if (obj == null || forceQueueingOnSubject || tasksSubject.hasObservers() || !Modules.getThreading().isUiThread()) {
            val observer = object : DisposableMaybeObserver<T>() {
                override fun onSuccess(`object`: T) {
                    try {
                        function.apply(`object`)
                    } catch (t: Throwable) {
                        if (asyncErrorHandler != null) {
                            try {
                                asyncErrorHandler.accept(t)
                            } catch (ohShoot: Throwable) {
                                Exceptions.throwIfFatal(ohShoot)
                                // A failing handler is reported and logged but not propagated.
                                PdfLog.w(LOG_TAG, ohShoot, "Custom error handler illegally threw unhandled exception.")
                            }
                        } else {
                            // With no handler, the task's exception propagates from the callback.
                            throw t
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    PdfLog.e(LOG_TAG, e, e.message)
                }

                override fun onComplete() {}
            }
            tasksSubject
                .elementAt(0)
                .subscribeOn(tasksScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
            // Tracked so finish() can drop tasks that haven't run yet.
            disposables.add(observer)
        } else {
            function.apply(obj)
        }
    }

    fun isInitialized(): Boolean = lazyObject != null

    fun getAsync(): Single<T> {
        // An initialized object is returned directly, without going through the task scheduler.
        lazyObject?.let {
            return Single.just(it)
        }
        return tasksSubject
            .elementAtOrError(0)
            .subscribeOn(tasksScheduler)
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun hasEnqueuedTasks(): Boolean = tasksSubject.hasObservers()

    /**
     * Method that notifies successive calls to [execute] that the [lazyObject] has been initialized.
     */
    fun notifyObjectInitialized(`object`: T) {
        // In case the object was initialized already.
        if (lazyObject != null) {
            // Later calls are ignored, so all callers keep seeing the first instance.
            return
        }
        lazyObject = `object`
        if (!tasksSubject.hasComplete()) {
            tasksSubject.onNext(`object`)
            tasksSubject.onComplete()
        }
    }

    /**
     * Disposes all queued tasks and sets object as not initialized.
     */
    fun finish() {
        // Read before lazyObject is cleared, because isInitialized() depends on it.
        val needsCompletion = isInitialized()
        lazyObject = null
        disposables.clear()
        if (needsCompletion || !tasksSubject.hasComplete()) {
            tasksSubject.onComplete()
        }
        // A fresh subject means later execute calls queue again until the next
        // notifyObjectInitialized.
        tasksSubject = ReplaySubject.createWithSize(1)
    }

    /**
     * Sets custom error handler that will receive all exceptions thrown by the task execution on background thread.
     */
    fun setAsyncErrorHandler(asyncErrorHandler: Consumer<Throwable>?) {
        this.asyncErrorHandler = asyncErrorHandler
    }
}
