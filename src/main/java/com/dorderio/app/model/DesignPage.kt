package com.dorderio.app.model

import com.dorderio.app.Dorderio
import java.io.File

/** A page of a project; its rendered previews are files named [previewPath] plus a render size's suffix. */
class DesignPage(val projectId: String, val index: Int) {
    val previewPath: String get() = File(File(Dorderio.instance.cacheDir, "previews"), "${projectId}_$index").path
}
