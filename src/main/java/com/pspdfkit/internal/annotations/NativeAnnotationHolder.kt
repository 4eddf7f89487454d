package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation

// Interface for acquiring an instance of NativeAnnotation.
interface NativeAnnotationHolder {
  /**
   * NativeAnnotationCacheImpl throws for any implementation other than NativeAnnotationHolderImpl.
   */
  val nativeAnnotation: NativeAnnotation
  /**
   * Releases the acquired [NativeAnnotation].
   */
  fun release()
}
