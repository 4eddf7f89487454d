/*
 * Exposes one read-only Utilities field, set to null and never reassigned.
 */
package com.dorderio.dynamic

import com.dorderio.app.utilities.Utilities

object UtilitiesHolder {
    val utilities: Utilities? = null
}
