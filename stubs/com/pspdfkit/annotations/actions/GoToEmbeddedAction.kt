/* Stand-in for the PDF SDK's public API (the SDK can't be had here): an action that opens a page of an embedded PDF. */
package com.pspdfkit.annotations.actions

class GoToEmbeddedAction(val pdfPath: String?, val pageIndex: Int) : Action(ActionType.GOTO_EMBEDDED)
