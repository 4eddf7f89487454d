package com.dorderio.app

import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.PaymentRepository
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.SessionListener
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.ErrorReporter
import java.io.IOException
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject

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

    /** Told of a list screen's change (see DorderioRecyclerAction). */
    interface RecyclerObserver {
        fun update(recycler: Recycler<*>)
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

        /** The user's data on the server (credit balance, receipts). */
        val repository: Repository by lazy { Repository(ApiImpl(instance)) }

        /** Card payments on the server. */
        val paymentRepository: PaymentRepository by lazy { PaymentRepository(ApiImpl(instance)) }

        /** The remote config as last stored, or null. */
        fun appConfig(): JSONObject? = getRootJson()
        /** The app's HTTP client: every call goes through [DorderioHttpInterceptor]. */
        val httpClient: OkHttpClient by lazy { OkHttpClient.Builder().addInterceptor(DorderioHttpInterceptor()).build() }

        /** Logs each call of [httpClient] with its answer's status; a failed call is logged as an error. */
        @JvmStatic
        fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            try {
                return chain.proceed(request).also { ErrorReporter.log("${request.method} ${request.url} ${it.code}") }
            } catch (e: IOException) {
                logError("${request.method} ${request.url} failed", e)
                throw e
            }
        }

        /** Sends [error] to the crash reporter under [message]. */
        @JvmStatic
        fun reportError(message: String, error: Throwable): Any = DorderioErrorLogger.logError(message, error)

        /** Writes [message] and [error] to the log only. */
        @JvmStatic
        fun logError(message: String, error: Throwable): Any {
            ErrorReporter.log("$message: $error")
            return Unit
        }

        /** The remote config (see [getRootJson]). */
        val config: JSONObject? get() = getRootJson()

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
