/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a document's JavaScript switch and script runner. */
package com.pspdfkit.javascript

interface JavaScriptProvider {
    var isJavaScriptEnabled: Boolean

    /** Runs [script] in the document's context; false when JavaScript is off or the script fails. */
    fun executeJavaScript(script: String): Boolean
}
