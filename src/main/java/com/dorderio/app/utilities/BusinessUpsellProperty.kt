/*
 * Exposes a reference to Licenseable's businessUpsell property as a value.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Licenseable

internal val businessUpsellRef = Licenseable::businessUpsell
