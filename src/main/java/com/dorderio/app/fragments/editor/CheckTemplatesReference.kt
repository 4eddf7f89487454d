package com.dorderio.app.fragments.editor

/** The templates check as one of the checks run when refreshing from the network */
internal fun PageOrder.checkTemplatesReference(): suspend () -> Unit = this::checkTemplates
