package com.dorderio.app.ui.compose.editor

/** What the editor's bottom bar shows: its own buttons, or the panel of one of them. */
enum class EditorBottomBarAction { NONE, PAGES }
