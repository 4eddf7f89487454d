package com.dorderio.core.base

import androidx.fragment.app.Fragment

/** A kind of screen (a pager page or a container's content) that makes its fragment. */
interface ScreenType {
    val name: String
    /** The screen's title, a string resource. */
    val title: Int
    fun create(): Fragment
}

typealias PagerPage = ScreenType
