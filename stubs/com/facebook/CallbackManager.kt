// Stand-in for the Facebook SDK's sign-in (sign-in services are not used here): the callback
// manager the sign-in screens pass activity results to. No Facebook login runs, so it handles none.
package com.facebook

import android.content.Intent

interface CallbackManager {
    /** True when the result belonged to a Facebook login. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
        }
    }
}
