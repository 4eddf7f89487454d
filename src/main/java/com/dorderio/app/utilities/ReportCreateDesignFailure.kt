/*
 * Hides the progress indicator on a screen or dialog screen fragment, then tells the user project
 * creation failed. A successful response gives a toast asking to check the connection; an
 * unsuccessful one shows an error.
 */
package com.dorderio.app.utilities

import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.stringOf
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.fluer.app.R
import org.json.JSONObject

fun reportCreateDesignFailure(response: ApiResponse<JSONObject>, f: Fragment, reason: String) {
    // The elvis only tries the dialog cast when the fragment is not a ScreenFragment.
    if (response.success) {
        (f as? ScreenFragment)?.setProgressVisibility(View.GONE) ?:
        (f as? DialogScreenFragment)?.setProgressVisibility(View.GONE)
        f.activity?.showToast(reason, stringOf(R.string.please_check_your_connection))
    } else {
        (f as? ScreenFragment)?.setProgressVisibility(View.GONE) ?:
        (f as? DialogScreenFragment)?.setProgressVisibility(View.GONE)
        f.activity?.showError(reason, messageRes = R.string.failed_to_create_project_from_template_please_contact_s)
    }
}
