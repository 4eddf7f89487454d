/* Stand-in for the PDF SDK's public API (the SDK can't be had here): an action that runs a script. */
package com.pspdfkit.annotations.actions

class JavaScriptAction(val script: String) : Action(ActionType.JAVASCRIPT)
