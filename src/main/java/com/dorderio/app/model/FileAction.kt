package com.dorderio.app.model

/** What a file notification asks the user to do next. */
enum class FileAction { SPLIT, MERGE, SHRINK, CONVERT, UPLOAD_OTHER, UPLOAD_AGAIN, CONTACT }
