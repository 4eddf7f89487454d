package com.dorderio.app.network

import com.dorderio.app.Dorderio
import com.dorderio.app.network.model.NetworkResponse
import org.json.JSONObject

/** The signed-in user's account data, as the server returns it. */
class UserRepository {
    /** The credits the account has left ("account/usage"). */
    suspend fun fetchAccountUsage(): NetworkResponse<Int> {
        val response = ApiRequest.request(ApiImpl(Dorderio.instance), "account/usage")
        val json = response.result as? JSONObject
        return if (response.success && json != null) NetworkResponse.Success(json.optInt("available_credits"))
        else NetworkResponse.Failure(response.status, response.result?.toString())
    }
}
