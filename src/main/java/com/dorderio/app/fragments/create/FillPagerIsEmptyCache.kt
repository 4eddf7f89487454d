/*
 * Picks cached pages: all of them when the cache is empty and network use is allowed, else the
 * current filter's.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.utilities.isNetworkUsageAllowed

internal fun Create.isEmptyCache() =
    if (isCacheEmpty() && isNetworkUsageAllowed())
        pages.cachedAll()
    else
        pages.cachedFor(currentFilter())
