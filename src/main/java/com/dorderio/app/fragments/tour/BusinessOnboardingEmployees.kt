/*
 * Shows a single-column list of company-size options during business onboarding and saves the
 * chosen one. A tap updates selectedPositions, which fills selectedEmployees and enables progress.
 * submitSelection sends "company_size" through updateUserDetails, and on success
 * onEmployeesConfirmed routes to a lead form or the intro screen. The enterprise argument read in
 * onCreate both preselects a size and forces the lead-form route.
 */
package com.dorderio.app.fragments.tour

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.BusinessEmployees
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.leadFormUrl
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.core.base.dpToPx
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.openUrl
import com.fluer.app.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class BusinessOnboardingEmployees : OptionsFragment<BusinessEmployees>(), AccountSetupScreenBase {
    override val screen = Screen.BUSINESS_ONBOARDING_EMPLOYEES
    override val screenName by lazy { getInitialTitle() }
    override var enabled = true

    override fun hideNavigation() = setNavigationVisible(false)

    var enterprise = false
    private val selectedEmployees = MutableStateFlow<BusinessEmployees?>(null)

    override fun getFragmentLayoutResId() = R.layout.fragment_business_onboarding_employees
    /**
     * View type -2 is the header row and every other type is an option row, matching
     * createViewHolder below.
     */
    override fun getLayoutResId(viewType: Int) = if (viewType == -2) R.layout.item_business_employees_header else R.layout.item_business_employees_option
    override fun createViewHolder(v: View, viewType: Int): RecyclerScreenFragment<BusinessEmployees>.ViewHolder =
        if (viewType == -2)
            object : StaticViewHolder(v) { }
        else
            OptionViewHolder(v)
    override fun isSwipeEnabled() = false
    override fun getContentLayoutResId() = super.getFragmentLayoutResId()
    override val spanCount get() = 1
    /**
     * Both parents define isIdle, so each is named explicitly, and the screen counts as idle only
     * when both agree.
     */
    override fun isIdle() = super<OptionsFragment>.isIdle() && super<AccountSetupScreenBase>.isIdle()

    override fun getStepCount() = if (hasExtraStep() || extraStepShown) 3 else 2

    override fun getEmployeeOptions(): List<BusinessEmployees> = BusinessEmployees.values().toList()

    override fun submitSelection() {
        // Does nothing while busy or before any size has been chosen.
        if (!isIdle()) return
        val employees = selectedEmployees.value ?: return
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        setProgressVisibility(0)
        activity?.updateUserDetails(Pair("company_size", employees.value), onFailure = {
            setProgressVisibility(8)
            true
        }) { onEmployeesConfirmed(employees) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterprise = arguments?.getBoolean("argEnterprise") == true
        // A default is set only when none exists: enterprise preselects the index of N101_500, and
        // every other case selects the first option.
        if (preselectedPosition == null) {
            preselectedPosition = if (enterprise) getEmployeeOptions().indexOf(BusinessEmployees.N101_500) else 0
        }
        // Runs only on a fresh create, not when the fragment is restored from saved state.
        if (savedInstanceState == null) onNextStep()
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        val padding = dpToPx(12)
        recyclerView.setPadding(padding, padding, padding, padding)

        // Each change refreshes the rows, and the first selected position becomes the chosen size.
        // An empty set keeps the previous value, so progress stays enabled once set.
        selectedPositions.onEach {
            refreshItems()
            if (it.isNotEmpty()) {
                selectedEmployees.value = items[it.first()]
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        selectedEmployees.onEach {
          onProgressChange(it != null)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 9201 ending in RESULT_OK closes the host activity; other results are
        // ignored.
        if (requestCode == 9201) {
            if (resultCode == Activity.RESULT_OK)
                activity?.finish()
        }
    }

    private fun onEmployeesConfirmed(employees: BusinessEmployees) {
        Analytics.track("company_size", mapOf("value" to employees.value, "reason" to screenName))
        setProgressVisibility(8)

        // Enterprise or larger companies are sent to the lead form instead of the regular onboarding
        if (enterprise || (employees.maxEmployees > 100))
            // If leadFormUrl gives null, or openUrl yields null, the SETUP_LEAD dialog is shown
            // instead. For example, a size with maxEmployees 500 opens the "smb employees" form,
            // while maxEmployees 50 goes to the intro.
            leadFormUrl(if (enterprise) "smb%20employees%20enterprise" else "smb%20employees")?.let {
                activity?.openUrl(it) ?: onShowDialog(DialogScreen.SETUP_LEAD)
            } ?: onShowDialog(DialogScreen.SETUP_LEAD)
        else
            onShowScreen(Screen.BUSINESS_ONBOARDING_INTRO)
    }
}
