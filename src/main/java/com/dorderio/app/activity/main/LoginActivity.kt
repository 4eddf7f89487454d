package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.EditText
import com.dorderio.app.SignInActivity
import com.fluer.app.R

/** The login screen: the email it was started with ("item") and the sign-in options. */
class LoginActivity : SignInActivity() {
    override val layoutResId: Int
        get() = R.layout.activity_sign_in

    override fun setUpViews(savedInstanceState: Bundle?) {
        setUpSignIn(savedInstanceState)
        findViewById<EditText>(R.id.etEmail).setText(intent.getStringExtra("item"))
        setTitle(R.string.log_in)
    }
}
