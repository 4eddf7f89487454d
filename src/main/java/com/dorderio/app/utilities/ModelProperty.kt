/*
 * Exposes a reference to Licenseable's model property as a value.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Licenseable

internal val modelRef = Licenseable::model
