/*
 * Deletes the file that backs the given design page.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.DesignPage

internal fun discardPageFile(page: DesignPage) {
    page.file.delete()
}
