package com.dorderio.app

import com.dorderio.core.base.defaultPrefs
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import org.json.JSONObject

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

        /** Whether the device has a network connection. */
        val connectivityChecker: ConnectivityChecker by lazy { ConnectivityChecker(instance) }

        /** The remote config as last stored in the preferences, or null when there is none or it does not parse. */
        @JvmStatic
        fun getRootJson(): JSONObject? = defaultPrefs().getString(AppConfig.prefsConfig, null)?.let {
            try {
                JSONObject(it)
            } catch (e: JSONException) {
                null
            }
        }
    }
}
