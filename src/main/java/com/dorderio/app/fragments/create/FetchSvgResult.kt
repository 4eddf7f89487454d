package com.dorderio.app.fragments.create

import com.dorderio.app.utilities.parseOrNull
import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.withTarget
import com.pixplicity.sharp.Sharp
import java.io.File

internal suspend fun CoroutineScopeHolder<MediaSourcePicker>.fetchSvgResult(file: File) {
    // Confirm that the file is valid and parseable by the SVG library
    if (Sharp.loadFile(file).parseOrNull() == null) {
        // A file that fails to parse is never added as media.
        withTarget { showSvgError() }
    } else {
        // Parsing runs first; either outcome then reaches the picker via withTarget.
        withTarget { addSvgMedia(file) }
    }
}
