package com.dorderio.core.base

import androidx.fragment.app.Fragment

/** A kind of screen (a pager page or a container's content) that makes its fragment. */
interface ScreenType {
    val name: String
    fun create(): Fragment
}

typealias PagerPage = ScreenType
