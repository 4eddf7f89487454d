/* Stand-in for the PDF SDK's native engine (the engine can't be had here): a native annotation handle. */
package com.pspdfkit.internal.jni

class NativeAnnotation(val identifier: Long, var annotationId: Long? = null, var pageIndex: Int? = null, var lineHeightFactor: Float? = null)
