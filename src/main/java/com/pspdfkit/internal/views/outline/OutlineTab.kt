package com.pspdfkit.internal.views.outline

import android.content.Context
import android.widget.LinearLayout
import androidx.annotation.IdRes
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.ThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument

/** One tab of the document outline (bookmarks, annotations, document info) listing items of type [T]. */
internal abstract class OutlineTab<T>(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }

    /** The id of the tab's button in the outline's tab bar. */
    @IdRes
    abstract fun getTabButtonId(): Int

    abstract fun getTitle(): String

    /** Shows [document] (null: nothing) as [configuration] allows. */
    abstract fun load(document: InternalPdfDocument?, configuration: PdfConfiguration?)

    abstract fun setThemeConfiguration(themeConfiguration: ThemeConfiguration)
}
