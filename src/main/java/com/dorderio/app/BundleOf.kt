package com.dorderio.app

import android.os.Bundle
import androidx.core.os.bundleOf as pairsBundleOf

/** A bundle of alternating keys and values: `bundleOf("option", "viewer", "count", 2)`. */
fun bundleOf(vararg keysAndValues: Any?): Bundle =
    pairsBundleOf(*keysAndValues.toList().chunked(2).map { (key, value) -> key as String to value }.toTypedArray())
