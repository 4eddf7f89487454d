/*
 * Wraps the picture in a CroppedPictureDrawable whose bounds cover the float bounds. Left and top
 * are truncated and right and bottom are rounded up, so 0.4..10.2 becomes 0..11.
 */
package com.dorderio.app.utilities

import android.graphics.drawable.Drawable
import com.pixplicity.sharp.SharpPicture
import kotlin.math.ceil

fun SharpPicture.cropDrawable(): Drawable =
    CroppedPictureDrawable(picture).also { drawable ->
        bounds.let { vb ->
            drawable.setBounds(vb.left.toInt(), vb.top.toInt(), ceil(vb.right).toInt(), ceil(vb.bottom).toInt())
        }
    }
