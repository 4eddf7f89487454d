/*
 * Tells whether the current page has a locally stored version at least as new as latestVersion.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.base.getLong

fun DesignEditorActivity.informDesignStoredLocally(): Boolean {
    // currentPageNumber is one-based, so page 1 reads index 0; a missing project or page gives
    // false.
    return isStoredLocally && project?.pages?.getOrNull(currentPageNumber - 1)?.let { page ->
        usagePrefs.getLong("prefsKeyLatestVersionStoredForId_${page.id}") >= latestVersion
    } ?: false
}
