/*
 * Keeps a private member reference to LayoutFormat's isEnabled, callable per format.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.LayoutFormat

private val EnabledFormat = LayoutFormat::isEnabled
