package com.dorderio.app.fragments.editor

import kotlinx.coroutines.CoroutineScope

/** The project check as one of the checks run when refreshing from the network */
internal fun PageOrder.checkProjectReference(scope: CoroutineScope): suspend () -> Unit = {
    checkProject(scope)
}
