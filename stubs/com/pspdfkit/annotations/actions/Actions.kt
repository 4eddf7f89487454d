/* Stand-in for the PDF SDK's public API (the SDK can't be had here): PDF actions. */
package com.pspdfkit.annotations.actions

enum class ActionType { GOTO, GOTO_REMOTE, GOTO_EMBEDDED, LAUNCH, URI, HIDE, NAMED, SUBMIT_FORM, RESET_FORM, JAVASCRIPT, RENDITION, RICH_MEDIA_EXECUTE }

abstract class Action(val type: ActionType)

class GoToAction(val pageIndex: Int) : Action(ActionType.GOTO) {
    override fun equals(other: Any?) = other is GoToAction && other.pageIndex == pageIndex
    override fun hashCode() = pageIndex
}

enum class AnnotationTriggerEvent {
    CURSOR_ENTERS, CURSOR_EXITS, MOUSE_DOWN, MOUSE_UP, RECEIVE_FOCUS, LOOSE_FOCUS, PAGE_OPENED, PAGE_CLOSED,
    PAGE_VISIBLE, FORM_CHANGED, FIELD_FORMAT, FORM_VALIDATE, FORM_CALCULATE
}

interface ActionSender
