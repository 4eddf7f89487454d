/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a sound annotation. */
package com.pspdfkit.annotations

class SoundAnnotation(pageIndex: Int) : Annotation(AnnotationType.SOUND, pageIndex)
