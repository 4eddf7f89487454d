/*
 * Sets its stored SharpDrawable on the ImageView given to invoke, reusing that one instance on
 * every call.
 */
package com.dorderio.app.utilities

import android.widget.ImageView
import com.pixplicity.sharp.SharpDrawable

private class SetReloadedCompanyLogoDrawable(private val drawable: SharpDrawable) {
    operator fun invoke(view: ImageView) =
        view.setImageDrawable(drawable)
}
