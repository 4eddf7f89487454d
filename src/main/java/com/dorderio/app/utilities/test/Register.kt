/*
 * Groups the registration screen's buttons, check boxes and text fields as Key holders: the screen
 * passes each view to set, and a UI test reads it with get.
 */
package com.dorderio.app.utilities.test

import android.view.View
import java.lang.ref.WeakReference

/** The registration screen's views, by UI-test key, as the screen last set them. */
@Suppress("ClassName")
object register {
    class Key(val key: String) {
        /**
         * A weak reference does not keep the view from being collected, so get returns null once
         * it is gone; set(null) clears it at once.
         */
        private var view: WeakReference<View>? = null

        fun set(view: View?) {
            this.view = view?.let(::WeakReference)
        }

        fun get(): View? = view?.get()
    }

    object button {
        val signInGoogle = Key("register.button.signInGoogle")
        val signInFacebook = Key("register.button.signInFacebook")
        val register = Key("register.button.register")
    }

    object checkBox {
        val emailNotifications = Key("register.checkBox.emailNotifications")
        val terms = Key("register.checkBox.terms")
        val privacy = Key("register.checkBox.privacy")
    }

    object textField {
        val language = Key("register.textField.language")
        val country = Key("register.textField.country")
    }
}
