/*
 * Ends a successful run by dropping the path's notification, then marking the url finished.
 */
package com.dorderio.app.network

internal object FinishUploadedPdf {

    fun run(service: PdfConvertService, path: String, url: String) {
        service.removeNotification(path)
        service.finishProcessing(url, true)
    }
}
