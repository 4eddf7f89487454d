package com.dorderio.app.widget.stickerView

import java.io.ByteArrayInputStream
import java.io.FileOutputStream

/**
 * Copies the [inputStreamProvider] to the [outputStreamProvider] and returns the number of bytes copied.
 */
internal fun copyStreamContents(inputStreamProvider: ByteArrayInputStream, outputStreamProvider: FileOutputStream): Long =
    inputStreamProvider.copyTo(outputStreamProvider)
