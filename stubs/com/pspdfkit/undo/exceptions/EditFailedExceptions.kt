/* Stand-in for the PDF SDK's public API (the SDK can't be had here): undo/redo failures. */
package com.pspdfkit.undo.exceptions

class UndoEditFailedException @JvmOverloads constructor(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

class RedoEditFailedException @JvmOverloads constructor(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
