package com.dorderio.app.model

/** What to fetch for a file download: the file's address, its name and the pages asked for. */
data class FileDownloadParams(val url: String, val name: String?, val pages: List<Int>?)
