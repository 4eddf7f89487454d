package com.dorderio.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** A ViewPager whose swiping can be limited: with [leftLimit] and [rightLimit] both 0 it does not swipe. */
class LimitedViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    var leftLimit = -1
    var rightLimit = -1

    private val swipeable get() = leftLimit != 0 || rightLimit != 0

    override fun onInterceptTouchEvent(ev: MotionEvent) = swipeable && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent) = swipeable && super.onTouchEvent(ev)
}
