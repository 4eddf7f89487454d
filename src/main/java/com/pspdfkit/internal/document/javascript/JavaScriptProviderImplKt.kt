package com.pspdfkit.internal.document.javascript

/**
 * Tag for log output from the JavaScript provider code in this package.
 */
private const val LOG_TAG = "PSPDF.JScriptProvImpl"
