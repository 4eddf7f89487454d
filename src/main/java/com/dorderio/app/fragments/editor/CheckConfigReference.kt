package com.dorderio.app.fragments.editor

/** The config check as one of the checks run when refreshing from the network */
internal fun PageOrder.checkConfigReference(): suspend () -> Unit = this::checkConfig
