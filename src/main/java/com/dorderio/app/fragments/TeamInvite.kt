/*
 * Invites a list of email addresses to a team or a shared workspace as one batch of membership
 * requests, then brings the screen in line with the outcome. inviteMembers builds one body per
 * email, runs the batch through repository and checks the per-request statuses. If every request
 * of a team-route 207 response succeeded, the new members go straight into Cache.teamMembers and
 * the list. Otherwise it either refreshes from the network or shows an error whose support action
 * calls retryInvite. All UI work runs on the main dispatcher, and each branch hides the progress
 * indicator.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.AppConfig
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.Cache
import com.dorderio.app.model.TeamMember
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.requestJson
import com.dorderio.app.utilities.showUnexpectedError
import com.dorderio.app.utilities.timestampNow
import com.dorderio.app.utilities.userLanguageCode
import com.dorderio.core.util.changeVisibility
import com.dorderio.core.util.logException
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.toast
import com.fluer.app.R
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * Does nothing when the fragment has no activity. Otherwise contactSupport receives a callback
 * that fills its JSON through putInviteResult.
 */
private fun Team.retryInvite(batchCreateRequest: List<ApiResponse<JSONObject>>, wholeResult: ApiResponse<JSONArray>) {
    (activity ?: return).contactSupport { putInviteResult(batchCreateRequest, wholeResult, it) }
}

/**
 * Modifies the given object and returns nothing. For statuses 201 and 409 the reason is
 * team_sharing_invitation_409; when all are 201 it uses the whole batch status.
 */
private fun putInviteResult(batchCreateRequest: List<ApiResponse<JSONObject>>, wholeResult: ApiResponse<JSONArray>, it: JSONObject) {
    // Reports the first status that is not 201, or the status of the whole batch
    it.put("reason", "team_sharing_invitation_${batchCreateRequest.find { it.status != 201 }?.status ?: wholeResult.status}")
        .put("http_result", wholeResult.result)
}

suspend fun Team.inviteMembers(addAndSearchUsersViewHolder: Team.AddAndSearchUsersViewHolder, sharedWorkspaceId: Long, memberPermissions: JSONObject, emails: Collection<String>) {
    val teamId = activeCompanyId()
    val languageCode = userLanguageCode()
    // Only non-team routes embed the workspace id, so an id of 42 gives
    // brand/companies/42/memberships.
    val route = if (addAndSearchUsersViewHolder.isTeamRoute)
        "team/memberships"
    else
        "brand/companies/%s/memberships".format(sharedWorkspaceId)

    // Project invites send no permissions field, so nothing is built for them.
    val permissions = if (addAndSearchUsersViewHolder.isProject) {
        null
    } else {
        // Invited members start without any of the granted permissions
        JSONObject(memberPermissions.toString()).apply {
            // This works on a copy made through toString, so memberPermissions is left unchanged.
            // For example, {"a":true,"b":false} becomes {"a":false,"b":false}.
            keys().forEach {
                if (optBoolean(it))
                    put(it, false)
            }
        }
    }
    // The result is split into per-request responses and the response for the whole batch.
    val (batchCreateRequest, wholeResult) = repository.batch(
        emails.map {
            Triple(
                route,
                MethodType.POST,
                if (addAndSearchUsersViewHolder.isProject)
                    requestJson().put("email", it).put(
                        "extra_data",
                        JSONObject().put("project_id", JSONArray().apply {
                            // Without a current project, the project_id array is sent empty.
                            project?.let {
                                put(it.id)
                            }
                        })
                    )
                else
                    requestJson()
                        .put("is_admin", false)
                        .put("permissions", permissions)
                        .put("details", JSONArray()
                            .put(JSONObject()
                                .put("type", BrandKitField.EMAIL.key)
                                .put("content", it)
                            )
                            .apply {
                                // The language detail is added only when a language code is known.
                                languageCode?.let {
                                    put(
                                        JSONObject()
                                            .put("type", "language_code")
                                            .put("content", it)
                                    )
                                }
                            }
                        )
            )
        },
        apiUrl = AppConfig.apiBaseUrl
    )

    // When every invitation of a multi-status response succeeded, the new members are added to the cached team directly
    val users: List<TeamMember>? = if (addAndSearchUsersViewHolder.isTeamRoute && wholeResult.status == 207 && Cache.teamMembers.containsKey(teamId) && batchCreateRequest.all { it.success && it.status != 226 }) {
        // Data objects missing from a response are skipped, so fewer members than emails may be
        // added.
        try {
            val now = timestampNow()
            val userMembers = batchCreateRequest.mapNotNull {
                it.result?.optJSONObject("data")?.let {
                    toTeamMember(it, teamId, now)
                }
            }

            Cache.teamMembers[teamId]?.addAll(userMembers)
            userMembers
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // Any other failure gives null, so the result falls through to the refresh or error
            // handling below.
            logException(6, t)
            null
        }
    } else {
        null
    }

    withContext(mainDispatcher()) {
        if (users != null) {
            // Clears the search, redraws the item at position 0 and appends the new members.
            addAndSearchUsersViewHolder.searchField.text = null
            notifyItemChanged(0)
            addItems(users)
        } else {
            // Any 402, 412 or 429 wins over the next check, even if the other requests succeeded.
            if (wholeResult.status == 207 && batchCreateRequest.any { it.status == 402 || it.status == 412 || it.status == 429 }) {
                toast(R.string.please_try_again_soon)
                refreshFromNetwork(delay = 0L)
                updateViews()
                addAndSearchUsersViewHolder.progress.changeVisibility(View.GONE)
                return@withContext
            }

            // Here 226 and 409 count as accepted along with 201. The list is refreshed instead of
            // showing an error.
            if (wholeResult.status == 207 && batchCreateRequest.all { it.status == 201 || it.status == 226 || it.status == 409 }) {
                addAndSearchUsersViewHolder.searchField.text = null
                refreshFromNetwork(delay = 0L)
                updateViews()
                addAndSearchUsersViewHolder.progress.changeVisibility(View.GONE)
                return@withContext
            }

            // Non-207 results and mixed failures end up here.
            if (wholeResult.networkError)
                toast(R.string.please_check_your_connection)
            else
                activity?.showUnexpectedError { retryInvite(batchCreateRequest, wholeResult) }
        }
        addAndSearchUsersViewHolder.progress.changeVisibility(View.GONE)
    }
}
