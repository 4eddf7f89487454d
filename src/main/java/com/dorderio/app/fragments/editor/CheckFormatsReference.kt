package com.dorderio.app.fragments.editor

/** The formats check as one of the checks run when refreshing from the network */
internal fun PageOrder.checkFormatsReference(formatsLoaded: Boolean): suspend () -> Unit = {
    checkFormats(formatsLoaded)
}
