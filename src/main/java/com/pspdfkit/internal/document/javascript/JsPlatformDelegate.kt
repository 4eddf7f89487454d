/*
 * Declares the platform hooks that the JavaScript code calls; every default returns null or false,
 * so an implementation overrides only the actions it supports.
 */
package com.pspdfkit.internal.document.javascript

internal interface JsPlatformDelegate {
    fun getPageNumber(): Int? = null
    fun setPageNumber(pageNumber: Int): Boolean = false
    fun showAlert(title: String, message: String): JsAlertResult? = null
    fun printDocument(jsPrintParams: JsPrintParams): Boolean = false
    fun mailDocument(jsMailParams: JsMailParams): Boolean = false
    fun launchUrl(url: String): Boolean = false
    fun importButtonIcon(pageIndex: Int, widgetAnnotationId: Int): Boolean = false
}
