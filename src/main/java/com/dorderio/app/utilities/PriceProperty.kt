/*
 * Exposes a reference to Licenseable's price property as a value.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Licenseable

internal val priceRef = Licenseable::price
