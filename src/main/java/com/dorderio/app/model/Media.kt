package com.dorderio.app.model

/** A photo or other media item placed in a design; [progress] is its upload progress, 0 to 1. */
class Media(val path: String) : Licenseable() {
    var fileUrl: String? = null

    var progress: Float = 0.0F
}
