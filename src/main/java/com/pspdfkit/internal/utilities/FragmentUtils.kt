package com.pspdfkit.internal.utilities

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

internal object FragmentUtils {
    /** Adds [fragment] under [tag] unless it is already added; returns whether a transaction was committed. */
    @JvmStatic
    fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, tag: String, allowStateLoss: Boolean): Boolean {
        if (fragment.isAdded || fragmentManager.isStateSaved && !allowStateLoss) return false
        val transaction = fragmentManager.beginTransaction().add(fragment, tag)
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
        return true
    }
}
