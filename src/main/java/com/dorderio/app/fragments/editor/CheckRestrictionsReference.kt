package com.dorderio.app.fragments.editor

/** The restrictions check as one of the checks run when refreshing from the network */
internal fun PageOrder.checkRestrictionsReference(): suspend () -> Unit = this::checkRestrictions
