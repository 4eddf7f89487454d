package com.pspdfkit.internal.ui.tabs

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * Configuration for the theming of the PDF tab bar. This holds all the individual values which are used
 * by the tab bar.
 */
internal class PdfTabBarThemeConfiguration(
    /**
     * Context is used for obtaining the current theme and the colors based on the resources defined for this theme.
     *
     * @param context Context to use for theme configuration.
     */
    private val context: Context
) {
    /** Background color of the tab bar. */
    @get:ColorInt @ColorInt val backgroundColor: Int
    /** Color of a single tab. */
    @get:ColorInt @ColorInt val tabColor: Int
    /** Color of the Tab Indicator which emphasises the current tab. */
    @get:ColorInt @ColorInt val tabIndicatorColor: Int
    /** Text color of tabs which are not selected. */
    @get:ColorInt @ColorInt val tabTextColor: Int
    /** Text color of the tab which is currently selected. */
    @get:ColorInt @ColorInt val tabTextColorSelected: Int
    /** Icon color of tabs which are not selected. */
    @get:ColorInt @ColorInt val tabIconColor: Int
    /** Icon color of the tab which is currently selected. */
    @get:ColorInt @ColorInt val tabIconColorSelected: Int
    /** Height of the tab bar view. */
    @get:Px val tabBarHeight: Int
    /** Minimum width of the tab bar. */
    @get:Px val tabBarMinimumWidth: Int
    /** Maximum width of the tab bar. */
    @get:Px val tabBarMaximumWidth: Int
    /** Text size of the tab items. */
    @get:Px val tabBarTextSize: Int
    /** Margin between the tab bar items. */
    @get:Px val tabBarItemMarginWidth: Int

    init {
        // With a null attribute set, values come from the theme's pspdf__tabBarStyle, or from
        // PSPDFKit_TabBar when the theme does not set that attribute. The returned array must be
        // recycled.
        val attr = context.theme.obtainStyledAttributes(
            null,
            ATTRIBUTES,
            ATTRIBUTES_RESOURCE,
            DEFAULT_STYLE_RESOURCE
        )

        // Every color read falls back to the given default when neither the theme style nor the
        // default style defines the attribute.
        backgroundColor = attr.getColor(
            R.styleable.pspdf__TabBar_pspdf__backgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color)
        )
        // A tab without a themed color is transparent, so the bar background shows through it.
        tabColor = attr.getColor(R.styleable.pspdf__TabBar_pspdf__tabColor, Color.TRANSPARENT)
        tabIndicatorColor = attr.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabIndicatorColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white_quarter_translucent)
        )
        tabTextColor = attr.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabTextColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_light)
        )
        tabTextColorSelected = attr.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabTextColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color_white)
        )
        tabIconColor = attr.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_light)
        )
        tabIconColorSelected = attr.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabIconColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color_white)
        )
        // Dimensions are rounded to whole pixels. A nonzero size never rounds down to zero.
        tabBarHeight = attr.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarHeight,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_height)
        )
        tabBarMinimumWidth = attr.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarMinimumWidth,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_minimum_width)
        )
        tabBarMaximumWidth = attr.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarMaximumWidth,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_maximum_width)
        )
        tabBarTextSize = attr.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarTextSize,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_text_size)
        )
        // The item margin is not a styleable attribute, so themes cannot override it. It always
        // comes from the dimension resource.
        tabBarItemMarginWidth =
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_item_margin_width)

        // Recycle only after every read above, because the array cannot be read once it is
        // recycled.
        attr.recycle()
    }

    companion object {
        @StyleableRes
        private val ATTRIBUTES: IntArray = R.styleable.pspdf__TabBar

        @AttrRes
        private val ATTRIBUTES_RESOURCE: Int = R.attr.pspdf__tabBarStyle

        @StyleRes
        private val DEFAULT_STYLE_RESOURCE: Int = R.style.PSPDFKit_TabBar
    }
}
