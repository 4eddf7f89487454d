/* Stand-in for the PDF SDK's native engine (the engine can't be had here): a content-editing command's answer. */
package com.pspdfkit.internal.jni

class NativeContentEditingError(val message: String) {
    override fun toString() = message
}

class NativeContentEditingResult(val error: NativeContentEditingError?, val jsonData: String?)
