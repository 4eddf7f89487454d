package com.dorderio.app.network

import com.dorderio.app.AppConfig
import com.dorderio.app.model.Cache
import com.dorderio.app.network.model.NetworkResponse
import com.dorderio.app.utilities.userPrefs
import com.stripe.android.model.SetupIntent
import org.json.JSONObject

/** True for a status that means the server was not reached (no answer, or a gateway that timed out). */
fun isConnectionError(status: Int): Boolean = status == 0 || status == 408 || status == 502 || status == 503 || status == 504

/** The server's message in [body], or the body as text. */
fun errorText(body: Any?): String = (body as? JSONObject)?.optString("message")?.takeIf { it.isNotEmpty() } ?: body?.toString().orEmpty()

/** The signed-in user's data on the server: the credit balance and the receipts that add to it. */
class Repository(private val api: ApiImpl = ApiImpl(com.dorderio.app.Dorderio.instance)) {
    /** The credit balance, which the user's prefs keep; [force] is kept for callers, the balance is always read from the server. */
    suspend fun fetchCredit(force: Boolean): NetworkResponse<Int> {
        val response = request("business/users/me/credits")
        val json = response.result as? JSONObject
        return if (response.success && json != null) NetworkResponse.Success(json.getInt("credits").also { userPrefs().edit().putInt(AppConfig.prefsCredit, it).apply() })
        else NetworkResponse.Failure(response.status, response.result?.toString())
    }

    /** The credits the account has left for PDF editing ("account/usage"). */
    suspend fun fetchAccountUsage(): NetworkResponse<Int> {
        val response = request("account/usage")
        val json = response.result as? JSONObject
        return if (response.success && json != null) NetworkResponse.Success(json.getInt("available_credits"))
        else NetworkResponse.Failure(response.status, response.result?.toString())
    }

    /** Reloads the user's data (the credit balance). */
    suspend fun fetch() = fetchCredit(true)

    /** Has the server check a Google Play receipt and grant what it paid for. */
    suspend fun validateReceipt(product: String, purchaseToken: String, orderId: String, isSubscription: Boolean): ApiResponse<Any?> =
        request("payments/google/receipts", MethodType.POST, JSONObject().put("product_id", product)
            .put("purchase_token", purchaseToken).put("order_id", orderId).put("subscription", isSubscription))

    private suspend fun request(endpoint: String, method: MethodType = MethodType.GET, params: Any? = null): ApiResponse<Any?> = try {
        @Suppress("UNCHECKED_CAST")
        ApiRequest.request(api, endpoint, method = method, params = params) as ApiResponse<Any?>
    } catch (e: java.io.IOException) {
        ApiResponse(e.toString(), 0)
    }

    /** Calls [path] of [apiUrl] with [body]: the answer's JSON (2xx only) and its status, 0 when no answer came. */
    suspend fun request(path: String, body: okhttp3.RequestBody? = null, apiUrl: String, method: MethodType = MethodType.POST): ApiResponse<Any?> =
        try {
            api.execute(apiUrl, path, method, body, doNotAppendCredentials = false, parseErrorResponse = false, ignore403 = false)
        } catch (e: java.io.IOException) {
            ApiResponse(null, 0)
        }

    /**
     * Sends [calls] together: one answer per call, and the batch's own answer, whose status is 207
     * (multi-status) once the calls were made, also when a single call went without the batch endpoint.
     */
    suspend fun batch(calls: List<Triple<String, MethodType, JSONObject>>, apiUrl: String): Pair<List<ApiResponse<JSONObject>>, ApiResponse<org.json.JSONArray>> =
        try {
            val (responses, whole) = api.batchApiRequest(calls, apiUrl, false, false, false)
            val each = responses.map { ApiResponse(it.result as? JSONObject, it.status) }
            each to if (calls.size == 1 && !whole.networkError) ApiResponse(org.json.JSONArray().put(whole.result), 207)
            else ApiResponse(whole.result as? org.json.JSONArray, whole.status)
        } catch (e: java.io.IOException) {
            calls.map { ApiResponse<JSONObject>(null, 0) } to ApiResponse(null, 0)
        }
}

/** What a card payment call answered: the status, the body and whether the server was not reached. */
class PaymentResult(val code: Int, val body: Any?, val networkError: Boolean)

/** Card payments on the server: prices, setup intents and payments. */
class PaymentRepository(private val api: ApiImpl) {
    /** Loads the card prices of the products into [Cache.productPrices]; false when the call failed. */
    suspend fun loadPrices(): Boolean {
        val response = call("payments/prices", MethodType.GET, null)
        val prices = (response.body as? JSONObject)?.optJSONObject("products") ?: return false
        for (key in prices.keys()) Cache.productPrices[key] = prices.getDouble(key)
        return true
    }

    /** The prices of [plan] (or a licence [model]) by period and currency, e.g. `["month"]["USD"]`. */
    suspend fun fetchPrices(plan: String? = null, model: String? = null): Map<String, Any?>? {
        val query = listOfNotNull(plan?.let { "plan=$it" }, model?.let { "model=$it" }).joinToString("&")
        val json = call("payments/prices?$query", MethodType.GET, null).body as? JSONObject ?: return null
        val periods = json.optJSONObject("periods") ?: return null
        return periods.keys().asSequence().associateWith { period ->
            periods.getJSONObject(period).let { c -> c.keys().asSequence().associateWith { c.getDouble(it) } }
        }
    }

    /** A setup intent's client secret for paying [price] [currency] for [product], null when it failed. */
    suspend fun createSetupIntent(product: String, reason: String, price: Double, currency: String): String? =
        (call("payments/setup_intents", MethodType.POST, JSONObject().put("product", product).put("reason", reason)
            .put("amount", price).put("currency", currency)).body as? JSONObject)?.optString("client_secret")?.takeIf { it.isNotEmpty() }

    suspend fun confirmPayment(setupIntent: SetupIntent, params: JSONObject): PaymentResult =
        call("payments", MethodType.POST, JSONObject(params.toString()).put("setup_intent_id", setupIntent.id)
            .put("payment_method", setupIntent.paymentMethodId))

    suspend fun createPayment(params: JSONObject): PaymentResult = call("payments", MethodType.POST, params)

    /** Reloads the state of the user's payments (the card prices). */
    suspend fun refresh() = loadPrices()

    private suspend fun call(endpoint: String, method: MethodType, params: Any?): PaymentResult = try {
        val response = ApiRequest.request(api, endpoint, method = method, params = params)
        PaymentResult(response.status, response.result, false)
    } catch (e: java.io.IOException) {
        PaymentResult(0, null, true)
    }
}
