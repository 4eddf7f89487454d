package com.dorderio.app.fragments.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.FormatOrderActivity
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.model.TemplateCollection
import com.dorderio.app.utilities.companyIdString
import com.dorderio.app.utilities.customFormatsCampaign
import com.dorderio.app.utilities.loadCustomFormats
import com.dorderio.core.base.ActivityFragmentHost
import com.dorderio.core.base.textOf
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.launchUiNow
import com.dorderio.core.util.setArguments
import com.fluer.app.R
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch

/**
 * The create screen: a page of formats ([Formats]) for each campaign of the company, in the user's format order,
 * then the "add own format" and "format order" items.
 */
class Create : FormatsBase() {
    override val screen = Screen.CREATE
    override var searchQuery = ""

    val sizeRepository = SizeRepository()

    /** The collection the screen was opened for ("argTemplatesCollection", an ordinal). */
    val templatesCollection: TemplateCollection?
        get() = arguments?.takeIf { it.containsKey("argTemplatesCollection") }?.let { TemplateCollection.values()[it.getInt("argTemplatesCollection")] }

    /** The company's campaigns in the user's order, then the user's own formats ("add own format") when there are any. */
    private val campaigns get() = FormatOrderActivity.ordered(Dorderio.formatsCache.campaigns(companyIdString())) +
        listOfNotNull(loadCustomFormats().takeIf { it.isNotEmpty() }?.let(::customFormatsCampaign))

    override fun fillPager() {
        campaigns.forEach { addPage(Screen.FORMATS, it.name) }
        addPage(Screen.BLANK, textOf(R.string.add_own_format))
        addPage(Screen.BLANK, textOf(R.string.format_order))
    }

    override fun onBindPage(position: Int, page: ActivityFragmentHost, pageFragment: ScreenFragment) {
        campaigns.getOrNull(position)?.let { pageFragment.setArguments("key" to it.key) }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        refreshOnCreateView()
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Rebuilt tabs select their first one with no tab unselected before: that is no pick.
            private var picked = false
            override fun onTabUnselected(tab: TabLayout.Tab) { picked = true }
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (picked) onTabReselected(tab)
                picked = false
            }
            override fun onTabReselected(tab: TabLayout.Tab) {
                val item = tab.position - campaigns.size
                if (item >= 0) lifecycleScope.launch { showFormatOrUnavailable(addOwnFormat = item == 0) }
            }
        })
    }

    /** The campaigns (the company's, or the user's own without one) are fetched again when the screen is made; the pages follow what the server answers. */
    fun refreshFromBrandIfApplicable() {
        lifecycleScope.launchUiNow {
            val response = Dorderio.formatsCache.fetchFormats(companyIdString())
            if (response.success) refreshFromNetwork(false, response, campaigns)
        }
    }

    /** Campaigns that differ from those held ([fromCache] false) give new pages; a refresh the user asked for starts on the first. */
    fun applyRefresh(voluntaryRefresh: Boolean, fromCache: Boolean, recreate: Boolean) {
        if (!fromCache && recreate) recreatePages(true, voluntaryRefresh)
    }

    /** The first own format brings the page of own formats, which is then shown; later ones are added by that page. */
    fun onEventMainThread(event: BusEvent) {
        if (event.command == AppConfig.cmdAddCustomFormat && event.flag != true && titles.size < campaigns.size + 2) {
            recreatePages(true)
            selectPage(campaigns.lastIndex)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The format order screen changed the order of the campaigns.
        if (requestCode == 6001 && resultCode == Activity.RESULT_OK) recreatePages(true)
    }
}
