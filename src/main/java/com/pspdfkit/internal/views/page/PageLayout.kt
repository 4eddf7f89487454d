package com.pspdfkit.internal.views.page

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.widget.FrameLayout
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout
import com.pspdfkit.ui.PdfFragment

/** The view of one page: the annotation selection frame and, in the annotation creation mode, the mode's view above it. */
@SuppressLint("ViewConstructor")
internal class PageLayout(context: Context, val fragment: PdfFragment, val state: State) : FrameLayout(context) {
    /** What the page shows: its document, its index and the zoom (1 is one view pixel per PDF point). */
    class State(val document: PdfDocument, val pageIndex: Int, var zoom: Float = 1f)

    val pageEditor = PageEditor(this, AnnotationSelectionLayout(this).also { addView(it) })
    private var specialModeView: SpecialModeView? = null

    fun getPdfToViewTransformation(matrix: Matrix): Matrix = matrix.apply { setScale(state.zoom, state.zoom) }

    /** Puts the page into [handler]'s mode through a page handler for its tool. */
    fun enterSpecialMode(handler: AnnotationCreationSpecialModeHandler) {
        exitSpecialMode()
        val pageModeHandler = handler.createPageModeHandler() ?: return
        val view = SpecialModeView(context, this, pageModeHandler).also { specialModeView = it }
        addView(view)
        pageModeHandler.onEnterMode(view)
    }

    fun exitSpecialMode() {
        val view = specialModeView ?: return
        specialModeView = null
        view.pageModeHandler.onExitMode()
        removeView(view)
    }
}
