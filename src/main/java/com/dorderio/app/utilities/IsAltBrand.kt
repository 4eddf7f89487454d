package com.dorderio.app.utilities

import com.dorderio.app.BuildConfig

/** True when this build is the alternative brand's flavour (its own SKUs, product ids and limits). */
val isAltBrand: Boolean
    get() = BuildConfig.FLAVOR == "fluer"
