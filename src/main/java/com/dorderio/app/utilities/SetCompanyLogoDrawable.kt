/*
 * Holds a SharpDrawable and sets it as the image of whichever ImageView invoke receives.
 */
package com.dorderio.app.utilities

import android.widget.ImageView
import com.pixplicity.sharp.SharpDrawable

private class SetCompanyLogoDrawable(private val drawable: SharpDrawable) {
    operator fun invoke(view: ImageView) =
        view.setImageDrawable(drawable)
}
