/*
 * Turns an API response's JSON data into a Project with Gson, returning null when the data is
 * missing or parsing fails. A duplicate-key syntax error triggers a second attempt: the text is
 * parsed untyped, serialized again and parsed as Project. Other failures and a failed retry are
 * reported with the type and the raw response text.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.DorderioErrorLogger as ErrorLogger
import com.dorderio.app.model.Project
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.gson
import com.dorderio.core.base.gsonInstance
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJsonString
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.util.concurrent.CancellationException

fun parseDesignResponse(response: ApiResponse<JSONObject>) =
    response.data?.toString()?.let { responseDataStr ->
        val type = object : TypeToken<Project>() {}.type
        val parsed: Result<Project?> = try {
            Result.success(gson.fromJson<Project>(responseDataStr, type))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        val error = parsed.exceptionOrNull()
        if (error == null) {
            parsed.getOrNull()
        } else if (error is JsonSyntaxException && error.message?.contains("duplicate key") == true) {
            ErrorLogger.logError("Duplicate JSON key, falling back to remove duplicates and retry", error)

            // Retry on a copy of the JSON without the duplicate keys
            val deduplicated: Result<Project?> = try {
                // The generic tree from the first parse goes through toJsonString, and
                // gsonInstance then parses that text as Project.
                Result.success(gson.fromJson(responseDataStr, object : TypeToken<Any>() {})?.let { deduplicatedJson ->
                    gsonInstance.fromJson<Project>(deduplicatedJson.toJsonString(), type)
                })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            deduplicated.exceptionOrNull()?.let {
                ErrorReporter.report(Exception(
                    "${""}$type cannot be deserialized from $responseDataStr",
                    it
                ))
            }
            // A failed retry returns null after it is reported.
            deduplicated.getOrNull()
        } else {
            ErrorReporter.report(Exception(
                "${""}$type cannot be deserialized from $responseDataStr",
                error
            ))
            null
        }
    }
