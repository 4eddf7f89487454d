/*
 * Shows a toast with a generic failure message, but only while canUpdateUi() returns true.
 */
package com.dorderio.app.fragments.create

import com.dorderio.core.util.ToastUtils
import com.fluer.app.R

internal suspend fun MediaSourcePicker.showSvgError() {
    if (canUpdateUi()) {
        ToastUtils.toast(this, R.string.we_could_not_process_your_request_at_this_time)
    }
}
