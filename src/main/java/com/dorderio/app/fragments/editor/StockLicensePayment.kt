/*
 * Lists the stock assets to license and pays for them all from one button. Once the base screen
 * has made its content, the list is filled from licenseables. Each change of a license selection
 * fills it again, so the rows follow the selection. Each row shows the license id with either
 * credits or a price.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.model.Licenseable
import com.dorderio.app.utilities.purchaseLicenses
import com.dorderio.core.base.ScreenType
import com.fluer.app.R
import kotlinx.coroutines.launch

/**
 * The licence screen of stock assets ([Screen.LICENSE_PAYMENT], "argLicenseables"): the items with their
 * price or credits, and the button that pays for all of them.
 */
class StockLicensePayment : LicensePaymentScreen() {
    override val screen: ScreenType get() = Screen.LICENSE_PAYMENT

    override val layoutId: Int get() = R.layout.fragment_license_payment

    override fun getItemLayout(viewType: Int): Int = R.layout.item_licenseable

    override fun onContentCreated(savedInstanceState: Bundle?) {
        super.onContentCreated(savedInstanceState)
        setItems(licenseables)
        requireView().findViewById<View>(R.id.bPay).setOnClickListener {
            // The purchase gets the items as a list taken at the moment of the tap.
            lifecycleScope.launch { purchaseLicenses(licenseables.toList()) }
        }
    }

    override fun setLicenseIdOnSelection(licenseId: String, fromOnLicensed: Boolean) {
        super.setLicenseIdOnSelection(licenseId, fromOnLicensed)
        // The base class applies the selection first; filling the list only after that lets the
        // rows show the new license.
        setItems(licenseables)
    }

    override fun createViewHolder(v: View, viewType: Int): ViewHolder = if (viewType == emptyViewType) EmptyViewHolder(v) else object : ViewHolder(v) {
        override fun bind(position: Int, item: Licenseable) {
            itemView.findViewById<TextView>(R.id.tvName).text = item.licenseId
            // Credits come before price. An item needing 2 credits shows the credits plural. An
            // item with 0 credits and price 4.5 shows "4.50" and the currency. A missing price
            // shows 0.00.
            itemView.findViewById<TextView>(R.id.tvPrice).text = if (item.requiredCredits > 0)
                resources.getQuantityString(R.plurals.p_credits, item.requiredCredits, item.requiredCredits)
            else "%.2f %s".format(item.price ?: 0.0, currency)
        }
    }
}
