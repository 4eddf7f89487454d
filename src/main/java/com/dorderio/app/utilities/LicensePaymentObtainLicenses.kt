/*
 * Buys the given licenseables by forwarding the whole list to payLicenses.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Licenseable

internal suspend fun LicensePayment.purchaseLicenses(licenseables: List<Licenseable>) {
    payLicenses(licenseables = licenseables)
}
