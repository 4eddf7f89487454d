package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.dorderio.app.SignInActivity
import com.fluer.app.R

/** The login screen: the email it was started with ("item"), its password and the sign-in options. */
class LoginActivity : SignInActivity() {
    override val layoutResId: Int
        get() = R.layout.activity_sign_in

    override fun setUpViews(savedInstanceState: Bundle?) {
        setUpSignIn(savedInstanceState)
        findViewById<EditText>(R.id.etEmail).setText(intent.getStringExtra("item"))
        setTitle(R.string.log_in)
        findViewById<Button>(R.id.bContinue).apply { setText(R.string.log_in) }.setOnClickListener {
            emailEntered()?.let { signInWithEmail(it, findViewById<EditText>(R.id.etPassword).text.toString()) }
        }
    }
}
