@file:JvmName("DocumentSourceUtils")

package com.pspdfkit.internal.model

import android.net.Uri
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.internal.utilities.FileUtils
import com.pspdfkit.internal.utilities.Utilities

/** Converts a list of [DataProvider]'s into a list of [DocumentSource]'s. */
@JvmOverloads
fun getDocumentSourcesFromDataProviders(
  sources: List<DataProvider>,
  passwords: List<String>? = null,
  contentSignatures: List<String>? = null
): List<DocumentSource> {
  return ArrayList<DocumentSource>(sources.size).apply {
    // Each source takes the password and signature at its own index through Utilities.itemOrNull;
    // the result keeps the size and order of sources.
    sources.forEachIndexed { index, source ->
      add(
        DocumentSource(
          source,
          Utilities.itemOrNull(passwords, index),
          Utilities.itemOrNull(contentSignatures, index)
        )
      )
    }
  }
}

/** Converts a list of [Uri]'s into a list of [DocumentSource]'s. */
@JvmOverloads
fun getDocumentSourcesFromUris(
  uris: List<Uri>,
  passwords: List<String>? = null,
  contentSignatures: List<String>? = null
): List<DocumentSource> {
  return ArrayList<DocumentSource>(uris.size).apply {
    // Same index-based pairing as for data providers.
    uris.forEachIndexed { index, uri ->
      add(DocumentSource(uri, Utilities.itemOrNull(passwords, index), Utilities.itemOrNull(contentSignatures, index)))
    }
  }
}

/** Get a title of the document, if one exists in the source. */
fun DocumentSource.getTitle(): String? {
  // fileUri wins over dataProvider, giving the file name without extension; null when neither is
  // set. The property is read again below, so checkNotNull guards that second read.
  return if (fileUri != null) {
    FileUtils.getFileNameWithoutExtension(checkNotNull(fileUri) { "fileUri is null" })
  } else if (dataProvider != null) {
    dataProvider?.title
  } else {
    null
  }
}
