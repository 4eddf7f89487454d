/*
 * Turns a native content-editing result into a typed value. Any native error is logged and thrown
 * as PSPDFKitException before decoding starts. The non-empty JSON payload is then decoded with the
 * given deserializer through the shared ContentEditingJson.json instance. The callback gets the
 * decoded value together with the native result.
 */
package com.pspdfkit.internal.contentediting

import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.PdfLog
import kotlinx.serialization.DeserializationStrategy

private val LOG_TAG = "PSPDF.ContEditingResCon"

internal open class ContentEditingResultConverter<ResultType>(
    private val resultDeserializer: DeserializationStrategy<out ResultType>,
    private val onResultConverted: (ResultType, NativeContentEditingResult) -> Unit = { _, _ -> },
) {

    fun checkError(result: NativeContentEditingResult) {
        result.error?.let {
            PdfLog.e(LOG_TAG, it.toString())
            throw PSPDFKitException(it.toString())
        }
    }


    open fun checkJSONResult(result: NativeContentEditingResult): String {
        // Null and empty JSON are both rejected; the message prints "null" or nothing, which shows
        // the two cases apart.
        return result.jsonData?.takeIf { it.isNotEmpty() }?.let { it }
            ?: throw PSPDFKitException("ContentEditing - JSON response == ${result.jsonData}")
    }

    open fun convertJSONResult(nativeResult: NativeContentEditingResult): ResultType = run {
        checkError(nativeResult)
        val jsonResult: ResultType = ContentEditingJson.json.decodeFromString(resultDeserializer, checkJSONResult(nativeResult))
        onResultConverted.invoke(jsonResult, nativeResult)
        jsonResult
    }
}
