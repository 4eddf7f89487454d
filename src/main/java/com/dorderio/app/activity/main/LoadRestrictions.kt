/*
 * Loading restrictions only refreshes the design's printable flag and print buttons.
 */
package com.dorderio.app.activity.main

internal suspend fun DesignEditorActivity.loadRestrictions() {
    checkPrintableAndUpdateButtonVisibility()
}
