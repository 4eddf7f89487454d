package com.dorderio.app.fragments.editor

/** The check for further format sections as one of the checks run when refreshing from the network */
internal fun PageOrder.checkMoreFormatsReference(moreFormatSectionsLoaded: Boolean): suspend () -> Unit = {
    checkMoreFormats(moreFormatSectionsLoaded)
}
