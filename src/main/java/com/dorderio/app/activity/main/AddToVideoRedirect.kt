/*
 * Hands the redirect to the ADD_TO_VIDEO target's redirect for the given activity.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.RedirectTarget

fun addToVideoRedirect(activity: DesignEditorActivity, videoRedirect: RedirectTarget.Redirect) {
    RedirectTarget.ADD_TO_VIDEO.redirect(activity, videoRedirect)
}
