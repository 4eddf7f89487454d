package com.dorderio.app.fragments

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Project
import com.dorderio.app.model.TeamMember
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.projectArgument
import com.dorderio.app.utilities.timestampNow
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.args
import com.fluer.app.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The team: its members, a field to invite more by e-mail and, for a shared project ("argProject"),
 * a checkbox per member that gives or takes access to it.
 */
class Team : RecyclerScreenFragment<TeamMember>() {

    override val screen = Screen.TEAM

    val repository = Repository()

    /** The project shared from this screen, if any. */
    var project: Project? = null

    /** Members are invited to the user's team, unless the user works in a company (workspace). */
    val usesMemberships: Boolean get() = activeCompanyId() == null

    private val route get() = if (usesMemberships) AppConfig.pathTeamMemberships else AppConfig.pathCompanyMemberships.format(activeCompanyId())

    override val headerCount: Int get() = 1

    override fun getItemViewType(position: Int) = if (position == 0) -2 else 0

    override fun getItemLayout(viewType: Int) = if (viewType == -2) R.layout.item_team_add_users else R.layout.item_team_member

    override fun createViewHolder(v: View, viewType: Int): RecyclerScreenFragment<TeamMember>.ViewHolder =
        if (viewType == -2) AddAndSearchUsersViewHolder(v) else if (viewType == emptyViewType) EmptyViewHolder(v) else ViewHolder(v)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        project = args.projectArgument()
    }

    /** [reload] (on resume and on pull) loads the members while the spinner hides the empty row. */
    override fun refreshFromNetwork() = refreshFromNetwork(delay = 0L)

    /** Loads the members again after [delay] ms. */
    fun refreshFromNetwork(delay: Long) {
        lifecycleScope.launch {
            delay(delay)
            val teamId = activeCompanyId()
            val response = repository.request(route, apiUrl = AppConfig.apiBaseUrl, method = MethodType.GET)
            val data = (response.result as? JSONObject)?.optJSONArray("data") ?: run {
                setItems(items.toList())
                return@launch
            }
            val now = timestampNow()
            val members = (0 until data.length()).mapNotNull { toTeamMember(data.getJSONObject(it), teamId, now) }.toMutableList()
            Cache.teamMembers[teamId] = members
            setItems(members.toList())
        }
    }

    fun toTeamMember(json: JSONObject, teamId: Long?, now: Long): TeamMember? =
        json.takeIf { it.has("id") }?.let { TeamMember(it, teamId, now) }

    fun addItems(members: List<TeamMember>) = members.forEach { add(items.size, it) }

    fun updateItem(item: TeamMember) {
        val i = items.indexOf(item)
        if (i > -1) notifyItemChanged(i)
    }

    fun adapterPosition(itemPosition: Int) = getViewPosition(itemPosition)

    fun updateViews() = refreshState()

    /** A permission for the member exists already: the members are loaded again, and the change stands. */
    suspend fun handlePermissionConflict(): Pair<Unit, Boolean> {
        refreshFromNetwork(delay = 0L)
        return Unit to true
    }

    inner class ViewHolder(v: View) : RecyclerScreenFragment<TeamMember>.ViewHolder(v) {
        private val name = v.findViewById<TextView>(R.id.tvName)

        fun checkBox(): CheckBox? = itemView.findViewById(R.id.cbAccess)

        override fun bind(position: Int, item: TeamMember) {
            name.text = item.email()
            val project = project
            val box = checkBox() ?: return
            box.visibility = if (project == null) View.GONE else View.VISIBLE
            project ?: return
            val permission = { project.permissions()?.firstOrNull { (item.userId() != null && it.userId == item.userId()) || it.email == item.email() } }
            box.isChecked = if (usesMemberships && !item.isCompanyMember()) item.inviteProjectIds?.contains(project.projectId()) == true else permission() != null
            // Only the user's taps change the access; a checkbox turned back after a failure sends nothing.
            box.setOnClickListener {
                val isChecked = box.isChecked
                lifecycleScope.launch { updatePermission(isChecked, project, this@Team, item, item.inviteProjectIds, permission()) }
            }
        }
    }

    inner class AddAndSearchUsersViewHolder(v: View) : StaticViewHolder(v) {
        val searchField: EditText = v.findViewById(R.id.etSearch)
        val progress: View = v.findViewById(R.id.progress)
        val isTeamRoute: Boolean get() = usesMemberships
        val isProject: Boolean get() = project != null

        init {
            v.findViewById<View>(R.id.bInvite).setOnClickListener {
                val emails = searchField.text.split(',', ' ', ';').map { it.trim() }.filter { it.contains('@') }
                if (emails.isEmpty()) return@setOnClickListener
                progress.visibility = View.VISIBLE
                lifecycleScope.launch { inviteMembers(this@AddAndSearchUsersViewHolder, activeCompanyId() ?: 0L, JSONObject(), emails) }
            }
        }
    }
}

/** The activity of the list's screen. */
val Recycler<*>.activity: Activity? get() = hostActivity
