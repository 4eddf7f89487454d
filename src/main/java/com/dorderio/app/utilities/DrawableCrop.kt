package com.dorderio.app.utilities

import android.graphics.drawable.Drawable
import com.pixplicity.sharp.c_2
import kotlin.math.ceil

fun c_2.cropDrawable(): Drawable =
    CroppedPictureDrawable(f()).also { drawable ->
        b().let { vb ->
            drawable.setBounds(vb.left.toInt(), vb.top.toInt(), ceil(vb.right).toInt(), ceil(vb.bottom).toInt())
        }
    }
