package com.dorderio.app.utilities.test

/** UI-test keys of the create screens' views. */
@Suppress("ClassName")
object create {
    object formats {
        object button {
            /** The key of the tab of the format [name]. */
            fun key(name: String) = "create.formats.button.$name"
        }
    }
}
