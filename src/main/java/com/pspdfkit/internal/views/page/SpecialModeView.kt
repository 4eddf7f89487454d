package com.pspdfkit.internal.views.page

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import com.pspdfkit.internal.views.page.handler.AnnotationPageModeHandler

/** The view of a special mode over a page: its page handler draws on it and gets its touches. */
@SuppressLint("ViewConstructor")
internal class SpecialModeView(context: Context, val parentView: PageLayout, val pageModeHandler: AnnotationPageModeHandler) : View(context) {
    override fun onDraw(canvas: Canvas) = pageModeHandler.onDraw(canvas)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent) = pageModeHandler.onTouchEvent(event)
}
