/*
 * Only hides the editor's progress indicator; the Boolean that hideProgress returns is ignored.
 */
package com.dorderio.dynamic

internal fun VideoEditorActivity.checkShareable() {
    hideProgress()
}
