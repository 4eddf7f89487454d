/*
 * Returns the project's local file size in bytes, or 0 if the file is missing.
 */
package com.dorderio.dynamic

import java.io.File

class FileSizeLoader(
    private val coordinator: PspdfCoordinator
) {
    suspend operator fun invoke() =
        File(coordinator.project.localPath()).length()
}
