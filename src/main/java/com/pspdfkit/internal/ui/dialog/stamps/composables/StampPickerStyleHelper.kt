package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * Helper class that retrieves the StampPicker styling based on defined style or app theme.
 */
internal class StampPickerStyleHelper(context: Context) {

    /** Primary color used in theme.  */
    val primaryColor: Int = ContextCompat.getColor(context, R.color.design_default_color_primary)

    /** Background color of the grid.  */
    @ColorInt
    val gridBackground: Int

    /** Text color.  */
    @ColorInt
    var textColor: Int

    /** Color used for hint texts.  */
    @ColorInt
    val hintColor: Int

    /** Tint color used for custom stamp picker accept button.  */
    @ColorInt
    val customStampAcceptIconColor: Int

    /** Background color used for custom stamp picker accept button.  */
    @ColorInt
    val customStampAcceptIconBackgroundColor: Int

    /** Accept icon used for custom stamps.  */
    val customStampAcceptIcon: Drawable?

    init {
        // With a null attribute set, values come only from the theme's DEF_STYLE_ATTR style,
        // falling back to DEF_STYLE_RES.
        val ta = context.theme.obtainStyledAttributes(
            null,
            ATTRS,
            DEF_STYLE_ATTR,
            DEF_STYLE_RES,
        )
        // Each getColor returns its second argument when the attribute is not set.
        gridBackground =
            ta.getColor(R.styleable.pspdf__StampPicker_pspdf__stamp_grid_backgroundColor, Color.WHITE)
        textColor = ta.getColor(
            R.styleable.pspdf__StampPicker_pspdf__textColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_dark),
        )
        hintColor = ta.getColor(
            R.styleable.pspdf__StampPicker_pspdf__hintColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray),
        )
        customStampAcceptIconColor =
            ta.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconColor, Color.WHITE)
        customStampAcceptIconBackgroundColor =
            ta.getColor(
                R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconBackgroundColor,
                ThemeUtils.getThemeColor(context, R.attr.colorAccent),
            )
        // Both branches tint with customStampAcceptIconColor, so it must be assigned before this
        // point. If the styled resource fails to load, the default done icon is used instead.
        customStampAcceptIcon =
            ViewUtils.getDrawable(
                context,
                ta.getResourceId(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIcon, R.drawable.pspdf__ic_done),
            ).let {
                if (it != null) {
                    ViewUtils.tintDrawable(it, customStampAcceptIconColor)
                } else {
                    ViewUtils.getDrawable(context, R.drawable.pspdf__ic_done, customStampAcceptIconColor)
                }
            }
        // The TypedArray must not be read after recycle, so this stays after the last read.
        ta.recycle()
    }

    companion object {
        /**
         * These three values select the stamp picker styleable, theme attribute and default style
         * read in init.
         */
        private val ATTRS = R.styleable.pspdf__StampPicker
        private val DEF_STYLE_ATTR = R.attr.pspdf__stampPickerStyle
        private val DEF_STYLE_RES = R.style.PSPDFKit_StampPicker
    }
}
