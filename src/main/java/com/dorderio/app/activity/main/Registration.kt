/*
 * Supplies, as default methods, a registration form that an implementing sign-in screen exposes
 * through its views. setUpRegistration fills language and country from saved state or the device
 * locale and wires both fields to pick dialogs. It also makes the terms and privacy links
 * clickable and keeps the register button enabled only while both boxes are checked. Each picked
 * code is held in its field's tag while the field shows the display name. The register button and
 * saveRegistrationState read those tags, so setUpRegistration must run before either.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.SignInActivity
import com.dorderio.app.model.BusEvent
import java.util.Locale

/**
 * The registration form of a sign-in screen: language and country pickers (the device's locale
 * first), terms and privacy to accept, the email notification opt-in and the register button.
 */
interface Registration {
    fun asSignInActivity(): SignInActivity

    val emailNotificationsCheckBox: CheckBox
    val privacyCheckBox: CheckBox
    val termsCheckBox: CheckBox
    val countryEditText: EditText
    val languageEditText: EditText
    val privacyLayout: View
    val termsLayout: View
    val privacyTextView: TextView
    val termsTextView: TextView
    val registerButton: Button

    fun completeRegistration(language: String, country: String, emailNotificationsChecked: Boolean, token: String?)

    fun setUpRegistration(savedInstanceState: Bundle?) {
        val locale = Locale.getDefault()
        // A saved code wins over the locale, so a recreated screen keeps the user's earlier pick.
        setLanguage(savedInstanceState?.getString(STATE_LANGUAGE) ?: locale.language)
        setCountry(savedInstanceState?.getString(STATE_COUNTRY) ?: locale.country)
        languageEditText.setOnClickListener {
            // Entries are sorted by display name in the device language, but the pick hands back
            // the code, not the name.
            pick(Locale.getISOLanguages().sortedBy { Locale(it).displayLanguage }, { Locale(it).displayLanguage }, ::setLanguage)
        }
        countryEditText.setOnClickListener {
            pick(Locale.getISOCountries().sortedBy { Locale("", it).displayCountry }, { Locale("", it).displayCountry }, ::setCountry)
        }

        termsTextView.movementMethod = LinkMovementMethod.getInstance()
        privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        // Tapping anywhere on the row toggles its box, which fires the checked listener and so
        // updates the button.
        termsLayout.setOnClickListener { termsCheckBox.toggle() }
        privacyLayout.setOnClickListener { privacyCheckBox.toggle() }
        // An account is created only once both the terms and the privacy policy are accepted.
        val update = { registerButton.isEnabled = termsCheckBox.isChecked && privacyCheckBox.isChecked }
        termsCheckBox.setOnCheckedChangeListener { _, _ -> update() }
        privacyCheckBox.setOnCheckedChangeListener { _, _ -> update() }
        // Runs once at setup, so the button's starting state matches the boxes before any tap.
        update()

        registerButton.setOnClickListener {
            // Both tags are Strings here because setUpRegistration set them before the button
            // could be tapped. This form passes no token.
            completeRegistration(languageEditText.tag as String, countryEditText.tag as String, emailNotificationsCheckBox.isChecked, null)
        }
    }

    /** Registration takes no bus event of its own. */
    fun handleRegistrationEvent(e: BusEvent) {}

    fun saveRegistrationState(outState: Bundle) {
        // Stores the codes, not the shown names, so setUpRegistration can rebuild both fields from
        // them.
        outState.putString(STATE_LANGUAGE, languageEditText.tag as String)
        outState.putString(STATE_COUNTRY, countryEditText.tag as String)
    }

    private fun setLanguage(code: String) {
        languageEditText.tag = code
        languageEditText.setText(Locale(code).displayLanguage)
    }

    private fun setCountry(code: String) {
        countryEditText.tag = code
        countryEditText.setText(Locale("", code).displayCountry)
    }

    private fun pick(codes: List<String>, name: (String) -> String, picked: (String) -> Unit) {
        AlertDialog.Builder(asSignInActivity())
            .setItems(codes.map(name).toTypedArray()) { _, which -> picked(codes[which]) }
            .show()
    }

    companion object {
        const val STATE_LANGUAGE = "registrationLanguage"
        const val STATE_COUNTRY = "registrationCountry"
    }
}
