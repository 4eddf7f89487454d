package com.dorderio.app

import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope

/** The application: its Hilt component injects it before [onCreate] runs (see [Hilt_Dorderio]). */
class Dorderio : Hilt_Dorderio() {
    @Inject
    @Named("ApplicationScope")
    lateinit var applicationScope: CoroutineScope

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: Dorderio
            private set

        @JvmStatic
        fun get(): Any = instance

        /** The campaigns and formats fetched so far (the component's repository). */
        val formatsCache: com.dorderio.app.model.FormatsRepository
            get() = (instance.generatedComponent() as DorderioAppComponent).formatsRepository()

        /** Whether the device has a network connection. */
        val connectivityChecker: ConnectivityChecker by lazy { ConnectivityChecker(instance) }
    }
}
