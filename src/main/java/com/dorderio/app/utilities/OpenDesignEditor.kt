/*
 * Opens the design editor activity for a project, handing ids, preview data and the item over as
 * intent extras. It first sends a bus event to destroy any open editor, then builds the extras.
 * One of these is a preview blank size read as JSON from the fragment's arguments. A duplicate-key
 * parse error on that JSON gets one retry, and any other failure is reported and leaves the size
 * null.
 */
package com.dorderio.app.utilities

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.logWarning
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.Media
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.core.base.defaultGson
import com.dorderio.core.base.gson
import com.dorderio.core.util.newIntent
import com.dorderio.core.util.reportException
import com.dorderio.core.util.toJson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

suspend fun openDesignEditor(f: Fragment, projectId: String?, project: Project?, folderId: Long, backRemoverFlow: Boolean, url: String?, item: Licenseable, previewSize: Ref.ObjectRef<Size>) {
    BusEvent("cmdDestroyEditor").send()

    // An explicit project id wins over the project's own id, and an explicit url wins over a Media
    // item's file URL.
    val pairs = arrayOf<Pair<String, Any?>>(
        "argProjectId" to (projectId ?: project?.id),
        "argProject" to project?.serialize(),
        "argFolderId" to folderId,
        "argBackRemoverFlow" to backRemoverFlow,
        "argPreviewUrl" to (url ?: (item as? Media)?.fileUrl),
        "argPreviewBlankSize" to f.arguments?.let { arguments ->
            val token = object : TypeToken<Size>() {}
            // The size stays null when the fragment has no arguments or no such key.
            val json = arguments.getString("argPreviewBlankSize")
            val size: Size? = if (json != null) {
                val type = token.type
                val result: Result<Size?> = try {
                    // Other throwables become a failure result, but cancellation is rethrown so
                    // that it still stops the coroutine.
                    Result.success(gson.fromJson<Size>(json, type))
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Result.failure(t)
                }
                // Only a JsonSyntaxException whose message mentions a duplicate key is retried;
                // every other error is reported.
                val error = result.exceptionOrNull()
                if (error == null) {
                    result.getOrNull()
                } else if (error is JsonSyntaxException && error.message?.contains("duplicate key") == true) {
                    logWarning("Duplicate JSON key, falling back to remove duplicates and retry", error)
                    // Re-serialise the parsed JSON without duplicate keys, then parse it again
                    val retry: Result<Size?> = try {
                        // The JSON is parsed into a generic tree, then re-encoded and decoded with
                        // defaultGson; a null tree gives a null size.
                        Result.success(gson.fromJson(json, object : TypeToken<JsonElement>() {})?.let {
                            defaultGson.fromJson<Size>(it.toJson(), type)
                        })
                    } catch (e: CancellationException) {
                        throw e
                    } catch (t: Throwable) {
                        Result.failure(t)
                    }
                    val retryError = retry.exceptionOrNull()
                    if (retryError != null) {
                        // A failed retry is reported and the blank size stays null, so the editor
                        // still opens without it.
                        reportException(Exception("Extra $type cannot be deserialized from $json", retryError))
                        null
                    } else {
                        retry.getOrNull()
                    }
                } else {
                    reportException(Exception("Extra $type cannot be deserialized from $json", error))
                    null
                }
            } else {
                null
            }
            // The decoded size is encoded back to JSON, so the extra holds either JSON or null.
            size?.toJson()
        },
        "argPreviewRealSize" to previewSize.element.toJson(),
        "argLicenseable" to item.toJson()
    )
    // With no activity, no intent is built or started, yet a dialog fragment is still dismissed.
    f.activity?.let { newIntent(it, DesignEditorActivity::class.java, *pairs) }?.let { f.startActivity(it) }

    (f as? DialogFragment)?.dismiss()
}
