package com.dorderio.app.widget.stickerView

import com.dorderio.core.util.useSuspending
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Copies the [svgStream] into a newly created [svgDisk] file, closing both streams afterwards.
 */
internal suspend fun copySvgToFile(svgStream: ByteArrayInputStream, svgDisk: File) {
    // FileOutputStream creates or truncates svgDisk; the nested block closes the output before the
    // input.
    svgStream.useSuspending { inputStream ->
        FileOutputStream(svgDisk).useSuspending { outputStream ->
            copyStreamContents(inputStream, outputStream)
        }
    }
}
