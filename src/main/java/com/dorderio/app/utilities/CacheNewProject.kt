/*
 * Caches the project in the given folder through the fragment's activity, flagged new.
 */
package com.dorderio.app.utilities

import androidx.fragment.app.Fragment
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject

suspend fun cacheNewProject(f: Fragment, project: Project, folderId: Long) {
    f.activity.cacheProject(project, folderId, isNew = true)
}
