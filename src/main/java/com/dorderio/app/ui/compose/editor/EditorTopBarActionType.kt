package com.dorderio.app.ui.compose.editor

/** The buttons of an editor's top bar. */
enum class EditorTopBarActionType { UNDO, REDO, LAYERS }

/** A top-bar button and whether it shows as selected. */
data class EditorTopBarItem(val action: EditorTopBarActionType, val selected: Boolean = false)
