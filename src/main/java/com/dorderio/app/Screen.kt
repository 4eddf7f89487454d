package com.dorderio.app

import androidx.fragment.app.Fragment
import com.dorderio.app.fragments.CreditPacks
import com.dorderio.app.fragments.editor.StockLicensePayment
import com.dorderio.core.base.ScreenType

/** The app's screens that a container (ContainerActivity's "screen" extra) or the editor's pull-out shows. */
enum class Screen(private val fragment: () -> Fragment) : ScreenType {
    CREDIT_PACKS({ CreditPacks() }),
    LICENSE_PAYMENT({ StockLicensePayment() }),

    /** The editor's animations pull-out: an empty panel the editor page draws its animation controls over. */
    PULL_OUT_ANIMATIONS(::Fragment);

    override fun create(): Fragment = fragment()
}
