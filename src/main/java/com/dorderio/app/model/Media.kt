package com.dorderio.app.model

/** A photo or other media item placed in a design; [progress] is its upload progress, 0 to 1. */
class Media(val path: String) : Licenseable() {
    var fileUrl: String? = null

    var progress: Float = 0.0F

    /** The kind of media ([typeAsset]: a file of the user's own). */
    var type: Int = 0
    var selected = false
    var confirmedExtension: String? = null
    var assetId: String? = null
    var epochDate: Long = 0L
    var mediaId: String? = null

    /** A media item of the kind [type], not yet at a path. */
    constructor(type: Int) : this("") {
        this.type = type
    }

    companion object {
        const val typeAsset = 1
    }
}
