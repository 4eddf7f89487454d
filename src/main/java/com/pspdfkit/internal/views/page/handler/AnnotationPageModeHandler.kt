package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/** The kinds of page handlers of the annotation creation mode. */
internal enum class PageModeHandlerType { ANNOTATION_MULTI_SELECTION, LINE_ANNOTATIONS, TEXT_MARKUP_ANNOTATIONS }

/**
 * One page's part of the annotation creation mode: it enters and leaves the mode with the page's special mode
 * view, draws on it and gets its touches.
 */
internal interface AnnotationPageModeHandler {
    val annotationTool: AnnotationTool
    val annotationToolVariant: AnnotationToolVariant
    val pageModeHandlerType: PageModeHandlerType

    fun onEnterMode(specialModeView: SpecialModeView)

    fun onExitMode(): Boolean

    fun onRecycleMode(): Boolean

    fun onChangeMode(): Boolean

    fun onPageViewUpdated(drawMatrix: Matrix)

    fun onDraw(canvas: Canvas)

    fun onTouchEvent(event: MotionEvent): Boolean
}
