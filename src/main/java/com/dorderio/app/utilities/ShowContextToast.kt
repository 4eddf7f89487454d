package com.dorderio.app.utilities

import android.content.Context
import android.widget.Toast
import com.fluer.app.R

/** Tells the user that the request could not be processed. */
fun Context.showContextToast() {
    Toast.makeText(this, R.string.we_could_not_process_your_request_at_this_time, Toast.LENGTH_SHORT).show()
}
