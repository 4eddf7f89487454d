/*
 * Exercises the Team screen against a signed-in local server for company 7. JUnit builds a new
 * TeamTest for every test, so each test gets its own SignedInServer. Memberships and designs are
 * created on the server through session.call before the screen opens. The screen is then opened
 * through ContainerActivity, with an optional project passed as JSON. Tests act through the header
 * row's invite field and the member rows' checkboxes. Results are checked both in the fragment's
 * items and on the server.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.network.MethodType
import com.dorderio.core.activity.ContainerActivity
import com.fluer.app.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TeamTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    private val session = SignedInServer()

    private var controller: ActivityController<ContainerActivity>? = null

    /**
     * The activity is closed and the main looper drained before the server shuts. This keeps
     * queued UI work from running after the server is gone.
     */
    @After
    fun stop() {
        controller?.close()
        shadowOf(Looper.getMainLooper()).idle()
        session.close()
    }

    /**
     * The wait on position 0 ensures the header row is bound, since invite and the checkbox tests
     * read view holders directly.
     */
    private fun open(project: JSONObject? = null): Team {
        val intent = Intent(app, ContainerActivity::class.java).putExtra("screen", Screen.TEAM)
        project?.let { intent.putExtra("argProject", it.toString()) }
        val team = Robolectric.buildActivity(ContainerActivity::class.java, intent).also { controller = it }.setup().get().contentFragment() as Team
        idleUntil { team.recyclerView.findViewHolderForAdapterPosition(0) != null }
        return team
    }

    /**
     * Reads the memberships from the server, not the screen, so the test sees what was really
     * stored.
     */
    private fun members() = (session.call("brand/companies/7/memberships", MethodType.GET).data as JSONObject).getJSONArray("data")

    /**
     * Several addresses go into one comma-separated field; bInvite sits in the header view holder
     * at position 0.
     */
    private fun invite(team: Team, emails: String) {
        val header = team.recyclerView.findViewHolderForAdapterPosition(0) as Team.AddAndSearchUsersViewHolder
        header.searchField.setText(emails)
        header.itemView.findViewById<android.view.View>(R.id.bInvite).performClick()
    }

    @Test
    fun theContainerShowsTheScreenTitle() {
        open()
        assertEquals(app.getString(R.string.screen_team), controller!!.get().supportActionBar!!.title)
    }

    @Test
    fun membersStayListedWhenTheScreenIsRecreated() {
        session.call("brand/companies/7/memberships", MethodType.POST, JSONObject().put("email", "bob@example.com").put("is_company_member", true))
        val shown = open()
        idleUntil { shown.items.size == 1 }
        // recreate() rebuilds the activity and its fragment, so the new Team instance must be
        // fetched and waited on again.
        controller!!.recreate()
        val team = controller!!.get().contentFragment() as Team
        idleUntil { team.items.size == 1 }
        assertEquals("bob@example.com", team.items[0].email())
    }

    @Test
    fun membersStayListedWhenTheyCannotBeLoadedAgain() {
        session.call("brand/companies/7/memberships", MethodType.POST, JSONObject().put("email", "bob@example.com").put("is_company_member", true))
        val team = open()
        idleUntil { team.items.size == 1 }
        // With the server closed, the reload fails. The list must keep its one earlier member
        // rather than being emptied.
        session.close()
        team.reload()
        idleUntil { !team.isRefreshing() }
        assertEquals(listOf("bob@example.com"), team.items.map { it.email() })
    }

    @Test
    fun invitedEmailsBecomeMembersOfTheCompany() {
        val team = open()
        invite(team, "bob@example.com, cy@example.com")

        idleUntil { team.items.size == 2 }
        assertEquals(2, members().length())
        assertEquals(listOf("bob@example.com", "cy@example.com"), team.items.mapNotNull { it.email() }.sorted())
    }

    /**
     * Re-inviting an existing member plus one new address must end with 2 members, not 3, both on
     * the server and in the list.
     */
    @Test
    fun invitingAMemberAgainReloadsTheListInsteadOfAddingTwice() {
        val team = open()
        invite(team, "bob@example.com")
        idleUntil { team.items.size == 1 }
        invite(team, "bob@example.com, dee@example.com")

        idleUntil { team.items.size == 2 }
        assertEquals(2, members().length())
    }

    @Test
    fun checkingAMemberSharesTheProjectAndUncheckingTakesItBack() {
        session.call("brand/companies/7/memberships", MethodType.POST, JSONObject().put("email", "bob@example.com").put("is_company_member", true))
        val design = session.call("brand/companies/7/designs", MethodType.POST, JSONObject().put("title", "Poster")).data as JSONObject
        val team = open(design)
        // Position 1 is the first member row, right after the header.
        idleUntil { team.recyclerView.findViewHolderForAdapterPosition(1) is Team.ViewHolder }
        // A lambda, so every click fetches the current view holder; a rebind after each change can
        // replace the one bound before.
        val box = { (team.recyclerView.findViewHolderForAdapterPosition(1) as Team.ViewHolder).checkBox()!! }
        val permissions = { (session.call("brand/companies/7/designs/${design.getInt("id")}/permissions", MethodType.GET).data as JSONArray) }

        box().performClick()
        idleUntil { permissions().length() == 1 }
        assertEquals("bob@example.com", permissions().getJSONObject(0).getString("email"))

        // The second click only takes the share back once the fragment's project knows the
        // permission, so the test waits for that first.
        idleUntil { team.project!!.permissions()!!.size == 1 }
        box().performClick()
        idleUntil { permissions().length() == 0 }
    }

    @Test
    fun aFailedChangeRevertsTheCheckbox() {
        session.call("brand/companies/7/memberships", MethodType.POST, JSONObject().put("email", "bob@example.com").put("is_company_member", true))
        val design = session.call("brand/companies/7/designs", MethodType.POST, JSONObject().put("title", "Poster")).data as JSONObject
        val team = open(design)
        idleUntil { team.recyclerView.findViewHolderForAdapterPosition(1) is Team.ViewHolder }
        // Deleting the design makes the following permission change fail on the server.
        session.call("brand/companies/7/designs/${design.getInt("id")}", MethodType.DELETE)
        val box = (team.recyclerView.findViewHolderForAdapterPosition(1) as Team.ViewHolder).checkBox()!!

        box.performClick()
        idleUntil { !box.isChecked }
        assertFalse(box.isChecked)
    }
}
