package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.Toast
import com.dorderio.app.AppConfig
import com.fluer.app.R

/**
 * The register screen used when the remote config asks for validated registration: a new account waits
 * for the confirmation link the server mails, which (opened through RedirectActivity) comes back here.
 */
class RegisterValidatedActivity : RegisterActivity() {
    override fun setUpViews(savedInstanceState: Bundle?) {
        super.setUpViews(savedInstanceState)
        val link = intent.data
        val code = link?.getQueryParameter(AppConfig.emailToken)
        if (code != null && savedInstanceState == null)
            confirmEmail(code, link.getQueryParameter("email").orEmpty(), link)
    }

    override fun onRegistered(email: String, password: String) =
        Toast.makeText(this, getString(R.string.confirmation_link_sent, email), Toast.LENGTH_LONG).show()
}
