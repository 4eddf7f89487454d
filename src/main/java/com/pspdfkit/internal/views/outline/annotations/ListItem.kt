package com.pspdfkit.internal.views.outline.annotations

import android.content.Context
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.forms.FormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.canEditAnnotationsAndIsEnabled

/** A row of the annotation list: a page header, an annotation, a form element or the footer. */
sealed class ListItem {
    abstract val pageIndex: Int
    open val annotation: Annotation? get() = null

    /** Whether the item may be deleted (or, for a form element, cleared). */
    open fun canBeEdited(configuration: PdfConfiguration): Boolean = false

    /** Whether the item may change its z-order. */
    open fun canBeReordered(configuration: PdfConfiguration): Boolean = false

    /** Only a reorderable item that shares its page with another one can be dragged. */
    fun canBeDragged(configuration: PdfConfiguration, itemsOnPage: Int): Boolean =
        canBeReordered(configuration) && itemsOnPage > 1

    data class PageHeaderListItem(override val pageIndex: Int) : ListItem() {
        fun getTitle(context: Context): String? = context.getString(R.string.pspdf__annotation_list_page, pageIndex + 1)
    }

    data object FooterListItem : ListItem() {
        override val pageIndex: Int = -1
    }

    data class AnnotationListItem(override val annotation: Annotation, val reorderingEnabled: Boolean) : ListItem() {
        override val pageIndex: Int get() = annotation.pageIndex

        override fun canBeEdited(configuration: PdfConfiguration) =
            Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration)

        override fun canBeReordered(configuration: PdfConfiguration) = reorderingEnabled && canBeEdited(configuration)
    }

    data class FormListItem(
        override val annotation: WidgetAnnotation,
        val formElement: FormElement,
        val reorderingEnabled: Boolean,
    ) : ListItem() {
        override val pageIndex: Int get() = annotation.pageIndex

        override fun canBeEdited(configuration: PdfConfiguration) =
            Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration)

        override fun canBeReordered(configuration: PdfConfiguration) = reorderingEnabled && canBeEdited(configuration)
    }
}
