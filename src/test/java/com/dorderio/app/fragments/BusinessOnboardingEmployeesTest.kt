/*
 * Tests the employee-count onboarding step, run inside a ContainerActivity against a signed-in
 * test server. Each test checks what reaches the server and which screen follows. open starts
 * Screen.BUSINESS_ONBOARDING_EMPLOYEES with the argEnterprise flag and waits until the list row at
 * position 2 is bound. Tests then click through and read company_size back from business/users/me.
 * The session is closed after each test.
 */
package com.dorderio.app.fragments

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.BusinessOnboardingEmployees
import com.dorderio.app.fragments.tour.SetupLead
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.reportCreateDesignFailure
import com.dorderio.core.activity.ContainerActivity
import com.fluer.app.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BusinessOnboardingEmployeesTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    /**
     * JUnit makes a new instance for each test, so each test gets its own session, and stop closes
     * it afterwards.
     */
    private val session = SignedInServer()

    @After
    fun stop() = session.close()

    private fun open(enterprise: Boolean): Pair<ContainerActivity, BusinessOnboardingEmployees> {
        val intent = Intent(app, ContainerActivity::class.java).putExtra("screen", Screen.BUSINESS_ONBOARDING_EMPLOYEES)
            .putExtra("argEnterprise", enterprise)
        val activity = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
        val step = activity.contentFragment() as BusinessOnboardingEmployees
        // Row 2 must have a view holder before open returns, because the small-company test clicks
        // it and would otherwise get null.
        idleUntil { step.recyclerView.findViewHolderForAdapterPosition(2) != null }
        return activity to step
    }

    /**
     * Reads the size from the server's user record rather than from the screen, so the assertions
     * prove the value was saved.
     */
    private fun companySize() = ((session.call("business/users/me", MethodType.GET).data as JSONObject).getJSONObject("data")).optString("company_size")

    @Test
    fun aSmallCompanySizeIsSavedAndTheIntroFollows() {
        val (activity, step) = open(enterprise = false)
        step.recyclerView.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The test waits for bNext to become enabled after the pick before clicking it.
        idleUntil { activity.findViewById<android.view.View>(R.id.bNext).isEnabled }
        activity.findViewById<android.view.View>(R.id.bNext).performClick()

        // The started intent is only peeked here, so the assertion below can still take it with
        // nextStartedActivity.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("11-50", companySize())
        assertEquals(Screen.BUSINESS_ONBOARDING_INTRO, shadowOf(activity).nextStartedActivity.getSerializableExtra("screen"))
    }

    @Test
    fun anEnterpriseStartsOnALargeSizeAndIsOfferedSalesWithoutALeadForm() {
        val (activity, _) = open(enterprise = true)
        // No row is clicked. With argEnterprise set, a size is expected to be chosen already, so
        // Next becomes enabled on its own.
        idleUntil { activity.findViewById<android.view.View>(R.id.bNext).isEnabled }
        activity.findViewById<android.view.View>(R.id.bNext).performClick()

        // The enterprise path shows a SetupLead fragment tagged SETUP_LEAD in this same activity
        // instead of starting another one.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("SETUP_LEAD") is SetupLead }
        assertEquals("101-500", companySize())
    }

    @Test
    fun aFailedDesignCreationHidesTheProgressAndAsksToContactSupport() {
        val (activity, step) = open(enterprise = false)
        // Progress is shown first, so the assertion below proves that reportCreateDesignFailure
        // hides it.
        step.setProgressVisibility(android.view.View.VISIBLE)
        // A null body with status 500 is passed as the failed response.
        reportCreateDesignFailure(ApiResponse<JSONObject>(null, 500), step, "create_from_template")

        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.progressMain).visibility)
        // The dialog text is compared with the formatted string resource, with the support email
        // filled in.
        val message = ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message).text.toString()
        assertEquals(app.getString(R.string.failed_to_create_project_from_template_please_contact_s, app.getString(R.string.support_email)), message)
    }
}
