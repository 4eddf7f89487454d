/*
 * Subclassing TypeToken captures FileDownloadParams as a full type for Gson.
 */
package com.dorderio.app.network

import com.dorderio.app.model.FileDownloadParams
import com.google.gson.reflect.TypeToken

class PdfTypeToken : TypeToken<FileDownloadParams>()
