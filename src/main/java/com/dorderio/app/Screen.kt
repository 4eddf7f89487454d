package com.dorderio.app

import androidx.fragment.app.Fragment
import com.dorderio.app.fragments.CreditPacks
import com.dorderio.app.fragments.editor.StockLicensePayment
import com.dorderio.core.base.ScreenType

/** The app's screens that a container shows (ContainerActivity's "screen" extra). */
enum class Screen(private val fragment: () -> Fragment) : ScreenType {
    CREDIT_PACKS({ CreditPacks() }),
    LICENSE_PAYMENT({ StockLicensePayment() });

    override fun create(): Fragment = fragment()
}
