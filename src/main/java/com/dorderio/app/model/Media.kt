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

    var size = Size()
    var thumbUrl: String? = null
    var assetName: String? = null
    /** The id of the design's image this media replaces ("background" for the background, "youtube" for the selected YouTube video), if any. */
    var willReplaceSvgId: String? = null
    var isVideo = false

    /** A file on the device ([typeLocalUrl]) or of the user's assets is sent to the editor as data; a web file by its URL. */
    val isUploadable: Boolean get() = type != typeWeb

    companion object {
        const val typeLocalUrl = 0
        const val typeAsset = 1
        const val typeWeb = 2
    }
}
