package com.pspdfkit.internal.ui.documentinfo

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding

/** A titled group of document info items (content, changes, size) with its icon. */
internal class DocumentInfoGroup(
    val type: Type,
    val title: String,
    @DrawableRes iconResourceId: Int,
    val items: List<DocumentInfoItem>,
) {
    enum class Type { CONTENT, CHANGES, SIZE }

    private var icon: Int by mutableStateOf(iconResourceId)

    @get:DrawableRes
    val iconResourceId: Int get() = icon

    fun setIconResourceId(@DrawableRes iconResourceId: Int) {
        icon = iconResourceId
    }
}

/** One metadata entry; an editable one takes a new value while the screen is in edit mode. */
internal open class DocumentInfoItem(
    val type: Type,
    val title: String,
    value: String,
    val editable: Boolean,
) {
    enum class Type {
        TITLE, AUTHOR, SUBJECT, KEYWORDS, PAGE_BINDING, CREATION_DATE, MODIFICATION_DATE, CREATOR, PRODUCER,
        NUMBER_OF_PAGES, FILE_SIZE,
    }

    var value: String by mutableStateOf(value)

    open fun getLabelValue(context: Context): String = value

    /** An entry without a value is not shown outside edit mode. */
    open val isHidden: Boolean get() = value.isEmpty()
}

/** The page binding entry; in edit mode a tap switches between left and right edge. */
internal class PageBindingDocumentInfoItem(context: Context, pageBinding: PageBinding) :
    DocumentInfoItem(Type.PAGE_BINDING, context.getString(R.string.pspdf__page_binding), "", true) {

    var pageBinding: PageBinding by mutableStateOf(pageBinding)

    override fun getLabelValue(context: Context): String = context.getString(
        when (pageBinding) {
            PageBinding.LEFT_EDGE -> R.string.pspdf__page_binding_left_edge
            PageBinding.RIGHT_EDGE -> R.string.pspdf__page_binding_right_edge
            PageBinding.UNKNOWN -> R.string.pspdf__page_binding_unknown
        },
    )

    override val isHidden: Boolean get() = pageBinding == PageBinding.UNKNOWN

    fun toggle() {
        pageBinding = if (pageBinding == PageBinding.LEFT_EDGE) PageBinding.RIGHT_EDGE else PageBinding.LEFT_EDGE
    }
}
