/*
 * Exposes a reference to Licenseable's requiredCredits property as a value.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Licenseable

internal val requiredCreditsAltRef = Licenseable::requiredCredits
