package com.dorderio.app

import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.PaymentRepository
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.SessionListener
import com.dorderio.core.base.defaultPrefs
import javax.inject.Inject
import org.json.JSONObject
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
        registerActivityLifecycleCallbacks(SessionListener())
    }

    companion object {
        lateinit var instance: Dorderio
            private set

        @JvmStatic
        fun get(): Any = instance

        /** Whether the device has a network connection. */
        val connectivityChecker: ConnectivityChecker by lazy { ConnectivityChecker(instance) }

        /** The user's data on the server (credit balance, receipts). */
        val repository: Repository by lazy { Repository(ApiImpl(instance)) }

        /** Card payments on the server. */
        val paymentRepository: PaymentRepository by lazy { PaymentRepository(ApiImpl(instance)) }

        /** The remote config as last stored, or null. */
        fun appConfig(): JSONObject? = defaultPrefs().getString("prefsConfig", null)?.let { runCatching { JSONObject(it) }.getOrNull() }
    }
}
