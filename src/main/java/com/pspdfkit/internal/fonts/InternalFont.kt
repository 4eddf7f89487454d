package com.pspdfkit.internal.fonts

import androidx.annotation.DrawableRes
import com.pspdfkit.ui.fonts.Font

/** A font that the SDK ships itself: its list entry shows [fontDrawable], a picture of its name, instead of text. */
internal class InternalFont(name: String, @DrawableRes val fontDrawable: Int) : Font(name, null)
