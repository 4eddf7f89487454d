/*
 * Five editor buttons are named here as register.Key holders, so the screen can set each button's
 * view and a UI test can read it back.
 */
package com.dorderio.app.utilities.test

/** The editor's dialog buttons, by UI-test key. */
@Suppress("ClassName")
object editor {
    object button {
        val restore = register.Key("editor.button.restore")
        val discard = register.Key("editor.button.discard")
        val save = register.Key("editor.button.save")
        val exit = register.Key("editor.button.exit")
        val help = register.Key("editor.button.help")
    }
}
