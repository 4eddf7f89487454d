// Stand-in for the account screens of Google and Facebook sign-in (sign-in services are not used here):
// it asks for the e-mail and names and answers them with a new id token, as the provider's account would.
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.fluer.app.R
import java.util.UUID

class StandInAccountActivity : Activity() {
    lateinit var emailField: EditText
    lateinit var firstNameField: EditText
    lateinit var lastNameField: EditText
    lateinit var continueButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_PROVIDER)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        emailField = EditText(this).apply { setHint(R.string.email) }.also(layout::addView)
        firstNameField = EditText(this).apply { setHint(R.string.first_name) }.also(layout::addView)
        lastNameField = EditText(this).apply { setHint(R.string.last_name) }.also(layout::addView)
        continueButton = Button(this).apply { setText(android.R.string.ok) }.also(layout::addView)
        continueButton.setOnClickListener {
            val email = emailField.text.toString().trim()
            if (email.isEmpty()) {
                emailField.error = getString(R.string.enter_your_email)
                return@setOnClickListener
            }
            // Any non-blank e-mail is accepted without a password, and the id token is a random
            // UUID, not a signed JWT as a Google ID token is.
            setResult(RESULT_OK, Intent().putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_TOKEN, UUID.randomUUID().toString())
                .putExtra(EXTRA_FIRST_NAME, firstNameField.text.toString()).putExtra(EXTRA_LAST_NAME, lastNameField.text.toString()))
            finish()
        }
        setContentView(layout)
    }

    companion object {
        const val EXTRA_PROVIDER = "provider"
        const val EXTRA_EMAIL = "email"
        const val EXTRA_TOKEN = "id_token"
        const val EXTRA_FIRST_NAME = "first_name"
        const val EXTRA_LAST_NAME = "last_name"

        fun intent(context: Context, provider: String): Intent =
            Intent(context, StandInAccountActivity::class.java).putExtra(EXTRA_PROVIDER, provider)
    }
}
