package com.dorderio.app.activity.main

import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.internal.GeneratedComponentManager
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.app.ui.compose.editor.EditorTopBarItem
import kotlinx.coroutines.flow.MutableStateFlow

/** The base of the design and video editors: a top bar with the buttons of [actions]. */
abstract class StickerViewEditorActivity(vararg actions: EditorTopBarActionType) : AppCompatActivity() {
    val topBarItems = MutableStateFlow(actions.map { EditorTopBarItem(it) })

    /** Injects the screen's dependencies; the Hilt subclass overrides it. */
    open fun inject() {}

    /** The application's dependency component, which injects this screen. */
    fun generatedComponent(): Any = (application as GeneratedComponentManager<*>).generatedComponent()
}
