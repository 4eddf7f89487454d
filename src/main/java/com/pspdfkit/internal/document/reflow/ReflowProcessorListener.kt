package com.pspdfkit.internal.document.reflow

/** Follows a reflow run: asked before each page whether to stop, told after each page how far it got. */
internal interface ReflowProcessorListener {
    fun isCanceled(): Boolean

    fun progress(currentPage: Int, totalPages: Int)
}
