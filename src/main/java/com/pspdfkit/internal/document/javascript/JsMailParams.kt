package com.pspdfkit.internal.document.javascript

/** Recipients and text of a script's request to mail the document; address lists are ';' or ',' separated. */
internal class JsMailParams(
    val uiEnabled: Boolean,
    val to: String,
    val cc: String,
    val bcc: String,
    val subject: String,
    val message: String,
)
