package com.dorderio.app.model

/** An element of an editor; a video element may be trimmed to [startTime]..[endTime] (ms, null: untrimmed) and reversed. */
class EditorElement(var url: String? = null) {
    var startTime: Long? = null
    var endTime: Long? = null
    var reverse = false
}

/** What the user can do with an element. */
enum class ElementActionType { Trim, Cut, Reverse }

/** An action of [type] offered for [element]. */
class ElementAction(val type: ElementActionType, val element: EditorElement)
