package com.pspdfkit.internal.utilities

import com.pspdfkit.document.DocumentSource
import java.io.File

internal object CoreFileUtils {
    /** Size in bytes of the document behind [source]: its file, or its data provider; 0 when unknown. */
    @JvmStatic
    fun getFileSize(source: DocumentSource?): Long {
        source?.dataProvider?.let { return it.size }
        val path = source?.fileUri?.path ?: return 0
        return File(path).length()
    }
}
