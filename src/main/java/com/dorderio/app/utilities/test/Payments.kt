@file:Suppress("ClassName")

package com.dorderio.app.utilities.test

import android.view.View
import java.lang.ref.WeakReference

/** A view of the payment screens by UI-test key, as the screen last set it. */
class PaymentKey(val key: String) {
    private var view: WeakReference<View>? = null

    fun set(view: View?) {
        this.view = view?.let(::WeakReference)
    }

    fun get(): View? = view?.get()
}

object creditPacks {
    object button {
        val retry = PaymentKey("creditPacks.button.retry")
        val fix = PaymentKey("creditPacks.button.fix")
    }
}

object upgrade {
    object button {
        val retry = PaymentKey("upgrade.button.retry")
    }
}

object feedback {
    object button {
        val contact = PaymentKey("feedback.button.contact")
    }
}
