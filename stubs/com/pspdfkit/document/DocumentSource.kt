/* Stand-in for the PDF SDK's public API (the SDK can't be had here): where a document comes from. */
package com.pspdfkit.document

import android.net.Uri
import com.pspdfkit.document.providers.DataProvider

class DocumentSource private constructor(
    val fileUri: Uri?,
    val dataProvider: DataProvider?,
    val password: String?,
    val contentSignature: String?,
) {
    @JvmOverloads
    constructor(fileUri: Uri, password: String? = null, contentSignature: String? = null) : this(fileUri, null, password, contentSignature)

    @JvmOverloads
    constructor(dataProvider: DataProvider, password: String? = null, contentSignature: String? = null) : this(null, dataProvider, password, contentSignature)
}
