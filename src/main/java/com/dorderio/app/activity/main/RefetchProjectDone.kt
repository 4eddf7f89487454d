/*
 * Applies a refetched project to the editor by storing it and its key and, when it is present,
 * refreshing the UI and the cache. It then asks a ready or loaded web page to refresh its page
 * info, and runs andDo if requested or an action is pending.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.app.utilities.isOnline

internal fun DesignEditorActivity.onProjectRefetched(projectResponse: Project?, andProceed: Boolean, andDo: () -> Unit) {
    project = projectResponse
    projectResponse?.let { project ->
        projectKey = project.key
        intent?.putExtra("argProject", project.json)
    }

    // Reads and clears the reload flag together, so one refetch uses it up.
    val needsReload = reloadPending
    reloadPending = false

    if (projectResponse != null) {
        if (!needsReload && hasPages)
            keepState = false

        refreshUi()

        cacheProject(projectResponse, projectKey, true, !isOnline())
    }

    if (isWebReady || isWebLoaded)
        webView?.evaluateJavascript("AppBridge.project.call('refresh_page_info')")

    if (andProceed || pendingAction != null)
        andDo()
}
