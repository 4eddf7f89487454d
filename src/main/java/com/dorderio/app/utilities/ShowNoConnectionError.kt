package com.dorderio.app.utilities

import android.content.Context
import android.widget.Toast
import com.fluer.app.R

/** Tells the user that the action needs a network connection. */
fun Context.showNoConnectionError() {
    Toast.makeText(this, R.string.please_check_your_connection, Toast.LENGTH_LONG).show()
}
