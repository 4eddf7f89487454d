package com.dorderio.app.model

/** A photo or other media item placed in a design; [progress] is its upload progress, 0 to 1. */
class Media(val path: String) : Licenseable() {
    var fileUrl: String? = null

    var progress: Float = 0.0F

    /** The kind of media: [typeLocalUrl] a file on the device, [typeAsset] a file of the user's own assets, else a web file. */
    var type: Int = typeLocalUrl
    var size = Size()
    var thumbUrl: String? = null
    var assetName: String? = null
    /** The id of the design's image this media replaces ("background" for the background), if any. */
    var willReplaceSvgId: String? = null
    var isVideo = false

    /** A file on the device is sent to the editor as data; a web file by its URL. */
    val isUploadable: Boolean get() = type != typeWeb

    companion object {
        const val typeLocalUrl = 0
        const val typeAsset = 1
        const val typeWeb = 2
    }
}
