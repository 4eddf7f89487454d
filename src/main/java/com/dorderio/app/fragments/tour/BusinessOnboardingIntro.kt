package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.core.fragment.ScreenFragment
import com.fluer.app.R

/** The business onboarding's introduction, shown after the company size step for smaller companies. */
class BusinessOnboardingIntro : ScreenFragment() {
    override val screen = Screen.BUSINESS_ONBOARDING_INTRO
    override val layoutId: Int get() = R.layout.fragment_templates

    override fun onCreateView(savedInstanceState: Bundle?) {
        view?.findViewById<TextView>(R.id.tvName)?.setText(R.string.business_onboarding_intro)
    }
}

/** Offers to talk to sales, when no lead form can be opened. */
class SetupLead : androidx.fragment.app.DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?) = androidx.appcompat.app.AlertDialog.Builder(requireContext())
        .setMessage(getString(R.string.contact_s, getString(R.string.premium_at_app_com)))
        .setPositiveButton(android.R.string.ok, null).create()
}
