/*
 * Runs the view-creation refresh by delegating straight to refreshFromBrandIfApplicable.
 */
package com.dorderio.app.fragments.create

internal fun Create.refreshOnCreateView() = refreshFromBrandIfApplicable()
