package com.dorderio.app.utilities.editor

import com.dorderio.app.Dorderio

/** The editor's feature flags, from the remote config's "editor" → "features". */
object EditorFeatures {
    fun isEnabled(feature: String): Boolean =
        Dorderio.getRootJson()?.optJSONObject("editor")?.optJSONObject("features")?.optBoolean(feature) == true
}
