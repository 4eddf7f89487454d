/*
 * Pairs a decoded value of type T with the native result it came from; it counts as a success only
 * when the native error is null.
 */
package com.pspdfkit.internal.contentediting

import com.pspdfkit.internal.jni.NativeContentEditingResult

internal class ContentEditingResult<T>(
        val convertedJSONResult: T,
        val nativeResult: NativeContentEditingResult,
) {
    val isSuccess: Boolean
        get() = nativeResult.error == null

    val isError: Boolean
        get() = !isSuccess
}
