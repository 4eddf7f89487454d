/*
 * Toasts the finished string, followed by a space and the project title when
 * DesignEditorActivity.currentProject returns a project; otherwise the finished string alone.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.base.getStringRes
import com.dorderio.core.util.ToastUtils
import com.fluer.app.R

internal suspend fun DesignEditorActivity.showLoadingFinishedToast() {
    val title = if (DesignEditorActivity.currentProject(this) != null) " ${project!!.title}" else ""
    ToastUtils.toast(this@showLoadingFinishedToast, "${getStringRes(R.string.finished)}$title")
}
