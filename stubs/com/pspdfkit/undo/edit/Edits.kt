/* Stand-in for the PDF SDK's public API (the SDK can't be had here): undoable edits. */
package com.pspdfkit.undo.edit

abstract class Edit

class CompoundEdit(edits: List<Edit>) : Edit() {
    private val edits: List<Edit> = ArrayList(edits)
    fun getEdits(): List<Edit> = edits
}
