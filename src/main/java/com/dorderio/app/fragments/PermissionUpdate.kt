/*
 * Toggles a team member's access to a project through the API and, if that fails, puts the row's
 * checkbox back. changePermission picks one of three request paths. Membership teams with
 * non-company members go through membership endpoints, granting creates a shared design
 * permission, and revoking deletes an existing one. On success it updates the member's invite list
 * or the project's cached permissions, and it returns the response with a success flag.
 * updatePermission calls it, then shows a connection toast or offers support with a reason built
 * by addPermissionReason. parsePermission decodes the permission JSON the server returns.
 */
package com.dorderio.app.fragments

import com.dorderio.app.AppConfig
import com.dorderio.app.ErrorLogger
import com.dorderio.app.model.Permission
import com.dorderio.app.model.Project
import com.dorderio.app.model.TeamMember
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.isConnectionError
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.offerSupport
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.fallbackGson
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.ToastUtils
import com.dorderio.core.util.toJsonString
import com.fluer.app.R
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hook passed to offerSupport: it opens contactSupport through the recycler's activity and adds a
 * reason describing the failed toggle to the support payload.
 */
private fun Team.ViewHolder.retryPermissionUpdate(
    isChecked: Boolean,
    response: ApiResponse<*>?,
    more: Team,
    item: TeamMember
) {
    recycler?.activity?.contactSupport {
        addPermissionReason(isChecked, response, more, item, it)
    }
}

/**
 * With a response the reason ends in its status: removing with status 404 gives
 * team_sharing_remove_404. Without one it ends in missing_json for membership teams with a
 * non-company member, else missing_permission.
 */
private fun addPermissionReason(add: Boolean, response: ApiResponse<*>?, more: Team, big: TeamMember, jsonObject: JSONObject) {
    jsonObject.put(
        "reason",
        "team_sharing_${if (add) "add" else "remove"}_${response?.status ?: if (more.usesMemberships && !big.isCompanyMember()) "missing_json" else "missing_permission"}"
    )

    // http_result is only added when a response exists.
    if (response != null)
        jsonObject.put("http_result", response.result)
}

/**
 * Returns null after reporting any parse failure other than cancellation.
 */
private fun String.parsePermission(): Permission? {
    val type = object : TypeToken<Permission>() {}.type

    return try {
        gson.fromJson<Permission>(this, type)
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // Only a Gson syntax error whose message contains "duplicate key" (case-sensitive) takes
        // the fallback path; every other error is reported directly.
        if (((t as? JsonSyntaxException)?.message)?.contains("duplicate key", ignoreCase = false) == true) {
            ErrorLogger.logError("Duplicate JSON key, falling back to remove duplicates and retry", t)
            try {
                // The text is reread as a generic map, turned back into JSON and parsed with
                // fallbackGson; a failure here is reported and yields null.
                val json = gson.fromJson<Map<String, Any?>>(this, object : TypeToken<LinkedHashMap<String, Any?>>() {}.type)
                json?.let { fallbackGson.fromJson<Permission>(it.toJsonString(), type) }
            } catch (e: CancellationException) {
                throw e
            } catch (retryError: Throwable) {
                ErrorReporter.report(Exception("$type cannot be deserialized from $this", retryError))
                null
            }
        } else {
            ErrorReporter.report(Exception("$type cannot be deserialized from $this", t))
            null
        }
    }
}

suspend fun Team.ViewHolder.changePermission(
    isChecked: Boolean,
    project: Project,
    more: Team,
    item: TeamMember,
    inviteProjectIds: List<String>?,
    existingPermission: Permission?
): Pair<ApiResponse<*>?, Boolean> {
    // Membership path: access changes on the membership, not through design permissions.
    if (more.usesMemberships && !item.isCompanyMember()) {
        // Mirrors the change locally: invite list ["a"] with project "b" checked gives ["a","b"],
        // unchecking "a" gives []. An unknown (null) list stays null.
        val newProjects = when {
            inviteProjectIds == null -> null
            isChecked -> inviteProjectIds.plus(project.projectId())
            else -> inviteProjectIds.minus(project.projectId())
        }

        val response: ApiResponse<*>
        // Removal is a DELETE on the collaboration endpoint; adding is a PUT carrying the project
        // id in extra_data.
        if (!isChecked) {
            response = more.repository.request(
                "team/memberships/%s/collaboration".format(item.membershipId()),
                newJsonObject().put("project_id", project.projectId()).toRequestBody(),
                AppConfig.apiBaseUrl,
                method = MethodType.DELETE
            )
        } else {
            response = more.repository.request(
                "team/memberships/%s".format(item.membershipId()),
                newJsonObject().put("extra_data", JSONObject().put("project_id", JSONArray().put(project.projectId()))).toRequestBody(),
                AppConfig.apiBaseUrl,
                method = MethodType.PUT
            )
        }

        // The invite list changes only after success, so a failed request leaves the item
        // untouched.
        if (response.success) {
            item.inviteProjectIds = newProjects
            more.updateItem(item)
            return response to true
        }

        return response to false
    } else if (isChecked) {
        // Grant path: creates a shared permission on the project's design in the current company.
        val response = more.repository.request(
            "brand/companies/%1\$s/designs/%2\$d/permissions".format(
                companyId(),
                project.designId()
            ),
            Permission(
                userId = item.userId(),
                email = item.email(),
                role = "shared"
            ).toJsonObject().apply {
                // Without a user id, the email is also sent under "user" to identify the invitee.
                if (item.userId() == null)
                    item.email()?.let { put("user", it) }
            }.toRequestBody(),
            AppConfig.apiBaseUrl
        )

        // A 409 conflict is handed to the team's conflict handling, whose second value becomes the
        // success flag.
        if (response.status != HttpURLConnection.HTTP_CONFLICT) {
            val permission = (response.result as JSONObject?)?.toString()?.parsePermission()

            // The permission is added and the project re-cached only when the request succeeded
            // and the body parsed.
            if (response.success && permission != null) {
                project.permissions()?.add(permission)
                cacheProject(recycler?.activity, project)
                return response to true
            }

            return response to false
        } else {
            return response to more.handlePermissionConflict().second
        }
    } else if (existingPermission != null) {
        val response = more.repository.request(
            "brand/companies/%1\$s/designs/%2\$d/permissions/%3\$d".format(
                companyId(),
                project.designId(),
                existingPermission.id()
            ),
            apiUrl = AppConfig.apiBaseUrl,
            method = MethodType.DELETE
        )

        // A 404 counts as success since the permission is already gone, so the local copy is
        // dropped as well.
        if (response.success || response.status == HttpURLConnection.HTTP_NOT_FOUND) {
            project.permissions()?.remove(existingPermission)
            cacheProject(recycler?.activity, project)
            return response to true
        }

        return response to false
    }

    // Reached when unchecking outside the membership path with no existing permission.
    return null to false
}

suspend fun Team.ViewHolder.updatePermission(
    isChecked: Boolean,
    project: Project,
    more: Team,
    item: TeamMember,
    inviteProjectIds: List<String>?,
    existingPermission: Permission?
) {
    val (response, success) = changePermission(isChecked, project, more, item, inviteProjectIds, existingPermission)

    if (!success) {
        // Sets the member's row checkbox back to its previous state; nothing happens if that row
        // has no view holder.
        recycler?.recyclerView?.findViewHolderForAdapterPosition(
            more.adapterPosition(more.items.indexOf(item))
        )?.let { it as? Team.ViewHolder }?.checkBox()?.setChecked(!isChecked)

        // Connection errors get a toast; every other failure, including a null response, offers
        // support.
        if (response != null && isConnectionError(response.status))
            recycler?.fragment?.let { ToastUtils.showToast(it, R.string.please_check_your_connection) }
        else recycler?.activity?.offerSupport { retryPermissionUpdate(isChecked, response, more, item) }
    }
}
