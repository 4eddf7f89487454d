package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

/** True when the remote config turns on the second version of the web editor (`editor.v2`). */
fun isEditorV2(): Boolean = Dorderio.getRootJson()?.optJSONObject("editor")?.optBoolean("v2") == true
