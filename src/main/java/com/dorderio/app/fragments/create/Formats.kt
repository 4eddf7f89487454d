/*
 * Shows a tabbed pager of layout formats for one selected campaign, where each tab hosts a
 * template-list page fragment. onCreate reads the arguments into fields. fillPager and
 * updateFormats load the campaign's formats from FormatsRepository into pagerFormats, and
 * filterPager turns them into tabFormats and pages, which are appended in the same order. Because
 * of that shared order, customizeTab, onBindPage and onPageSelected can look up a tab's format by
 * its position. refreshFormats fetches formats from the network and then rebuilds or refreshes the
 * pages, and bus events reload formats after custom-format or automation changes and keep the
 * progress title current. When this pager is nested in a parent pager (pagerScreen), neighbouring
 * Formats pages are told which tab to select and which image tags to resume.
 */
package com.dorderio.app.fragments.create

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.forEach
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.MoreAppsActivity
import com.dorderio.app.activity.TemplateAutomationActivity
import com.dorderio.app.analyticsParams
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.model.AutomationProgress
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.CachedItem
import com.dorderio.app.model.DesignRepository
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.TemplateCollection
import com.dorderio.app.model.cacheProject
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.FeatureFlags
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.TabInfo
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.applyColor
import com.dorderio.app.utilities.canUseTemplateAutomation
import com.dorderio.app.utilities.companyIdString
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.customFormatsCampaign
import com.dorderio.app.utilities.handleMissingProject
import com.dorderio.app.utilities.hasAutomationPlan
import com.dorderio.app.utilities.hasLockedFormats
import com.dorderio.app.utilities.hasPrintables
import com.dorderio.app.utilities.isOnHome
import com.dorderio.app.utilities.isTester
import com.dorderio.app.utilities.isWorkspaceMember
import com.dorderio.app.utilities.loadCustomFormats
import com.dorderio.app.utilities.offerUpgrade
import com.dorderio.app.utilities.openAutomationUpsell
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.app.utilities.printableFormats
import com.dorderio.app.utilities.printablesCampaign
import com.dorderio.app.utilities.projectArgument
import com.dorderio.app.utilities.showsDorderioFormats
import com.dorderio.app.utilities.supportsAutoCreate
import com.dorderio.app.utilities.test.create
import com.dorderio.app.utilities.userCompany
import com.dorderio.app.utilities.userCompanyId
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.usesPrintShop
import com.dorderio.core.base.ActivityFragmentHost
import com.dorderio.core.base.Pager
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.brandColor
import com.dorderio.core.base.color
import com.dorderio.core.base.colorFor
import com.dorderio.core.base.dimenPx
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.dpToPxInt
import com.dorderio.core.base.drawable
import com.dorderio.core.base.formatText
import com.dorderio.core.base.postOnUi
import com.dorderio.core.base.prefs
import com.dorderio.core.base.put
import com.dorderio.core.base.secondaryTextColor
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.base.textOf
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.LazyViewById
import com.dorderio.core.util.SearchListener
import com.dorderio.core.util.args
import com.dorderio.core.util.argumentKey
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.caller
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.fileDispatcher
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchAsync
import com.dorderio.core.util.launchUiNow
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.onUiThread
import com.dorderio.core.util.picasso
import com.dorderio.core.util.setArguments
import com.dorderio.core.util.setTooltip
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toLowerInvariant
import com.dorderio.core.util.toast
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.view.LimitedViewPager
import com.fluer.app.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Pager with one tab per layout format of the selected campaign.
 */
@dagger.hilt.android.AndroidEntryPoint
class Formats : FormatsBase(), SearchListener {

    override val screen: Screen = Screen.FORMATS

    /** Formats that have a tab in this pager, in tab order. */
    val tabFormats = ArrayList<LayoutFormat>()

    /** All formats available for the selected campaign, before filtering. */
    private var pagerFormats: List<LayoutFormat> = emptyList()

    override fun isFixedTabLayout() = false

    /**
     * Read from "argPickTemplateFlowType" in onCreate and handed unchanged to every page in
     * onBindPage.
     */
    var flowType: PickTemplateFlow = PickTemplateFlow.CREATE

    /**
     * Default filter for filterPager and forwarded to pages as "search_query"; restored from saved
     * state by restoreSearchState in onCreate.
     */
    override var searchQuery = ""

    /**
     * Both come from the arguments and are forwarded to every page; restrictions is parsed into a
     * JSONObject in onCreate and turned back into a string in onBindPage.
     */
    private var restrictedTemplate: String? = null
    private var restrictions: JSONObject? = null

    /**
     * Stored and forwarded by ordinal. updateFormats narrows formats by it (PRINTABLES keeps print
     * formats, SOCIAL_MEDIA keeps digital ones), it is part of the last-tab preference key, and
     * updateTitle uses it to choose a default title.
     */
    var collection: TemplateCollection? = null

    @javax.inject.Inject
    lateinit var formatsRepository: FormatsRepository

    @javax.inject.Inject
    lateinit var designRepository: DesignRepository

    /**
     * Key or numeric id of the format whose tab should open first. filterPager matches by id when
     * the value parses as a Long and by key otherwise, and onBindPage clears it once the matching
     * page is bound.
     */
    var formatToOpen: String? = null

    /**
     * The campaign whose formats are shown. updateFormats replaces it when formats are reloaded,
     * and refresh swaps in the cached instance with the same key.
     */
    var selectedFormat: CachedItem? = null

    /**
     * An argument value of 0 is stored as null, so resolveCompanyId falls through to
     * companyIdString().
     */
    var companyId: Long? = null

    /**
     * When it is not blank, it replaces the activity title and is forwarded to every page.
     */
    var homeSectionLabel = ""
    /**
     * Nullable and always used through safe calls, so the code also runs when the inflated layout
     * has no view with this id.
     */
    private val automationButton: TextView? by LazyViewById(this, R.id.bAutomationAction, true)

    /** The [Project] that is being edited, if any. */
    private var project: Project? = null

    /**
     * Together with showsDorderioFormats(), selects the public "dorderio" formats instead of the
     * company's. It also skips the isSupportedBy filtering and is part of the last-tab preference
     * key.
     */
    var showAll = false

    /**
     * When true, the campaign name and automation progress are written to the toolbar, and onPause
     * clears them.
     */
    private var showTitle = false

    override val tabWidth get() = -2

    override val customTabs get() = true

    override val smoothScroll get() = true

    override val hasDivider get() = false

    override val offscreenPageLimit get() = 1

    override val tabScrollDelay get() = 200L

    override val keepPageFragments get() = true

    /**
     * The auto-create layout is used only when it is supported, this pager is not nested, and the
     * campaign can automate. A null selectedFormat also qualifies, because null != false.
     */
    override val layoutId: Int
        get() = if (supportsAutoCreate() && pagerScreen == null && selectedFormat?.canAutomate != false)
            R.layout.fragment_formats_autocreate
        else
            R.layout.fragment_formats

    /**
     * Runs on the UI scope: shows progress, optionally re-fetches the edited remote project,
     * fetches formats, reloads them off the UI thread, resumes automation, and then rebuilds or
     * refreshes the pages.
     */
    fun refreshFormats(): Job = lifecycleScope.launchUiNow {
        setProgressVisibility(View.VISIBLE)

        if (project?.isRemote == true) {
            // Re-fetching the remote project means onBindPage hands pages the current project
            // json; a null result is treated as a deleted project.
            val fetchedProject = designRepository.remote.getProject(project!!.encodedId)

            if (fetchedProject == null) {
                // The edited project no longer exists
                setProgressVisibility(View.GONE)
                handleMissingProject()
                return@launchUiNow
            }

            project = fetchedProject
            activity.cacheProject(fetchedProject)
        }

        // With showAll and public formats allowed, the public "dorderio" formats are fetched;
        // otherwise those of the resolved company.
        val response = formatsRepository.fetchFormats(
            if (showAll && showsDorderioFormats()) "dorderio"
            else resolveCompanyId()
        )

        setProgressVisibility(View.GONE)

        if (!response.success) {
            toast(R.string.could_not_fetch_templates)
            return@launchUiNow
        }

        // refreshIfEmpty = false keeps an empty campaign from making updateFormats call
        // refreshFormats again, which would loop.
        withContext(backgroundDispatcher) { updateFormats(refreshIfEmpty = false) }

        // Automation progress is resumed only while the hosting activity is still running.
        if (toolbarActivity?.isRunning == true) {
            val activity = activity ?: return@launchUiNow
            TemplateAutomation.resume(activity, progressScreenOnUiThread = true)
        }

        // Changed formats need new tabs, so all pages are recreated. Otherwise the base refresh is
        // called directly, which skips this class's refresh override that re-reads selectedFormat
        // from the cache.
        if (response.formatsChanged)
            recreatePages(true)
        else
            super@Formats.refresh()
    }

    /**
     * Order of precedence: the campaign's own company, then the companyId argument, then
     * companyIdString().
     */
    private fun resolveCompanyId(): String = selectedFormat?.companyId?.toString() ?: companyId?.toString() ?: companyIdString()

    /**
     * Appends one tab per chosen format to tabFormats and to the pages, in the same order.
     * fillPager clears tabFormats before calling it, so calling it twice without that would
     * duplicate tabs.
     */
    fun filterPager(query: String = searchQuery) {
        // Non-null only when formatToOpen is numeric: "42" is matched against format ids, while a
        // key like "A4" is matched against format keys.
        val preselectedFormatId = formatToOpen?.toLongOrNull()

        // The tab saved for this screen is restored only when the Create screen's saved entry
        // equals this campaign's key. The pref key is "prefsKeyLastTabFor_" + screen + showAll +
        // the collection (or nothing), and it is written in onPageSelected and
        // onUserVisibleChanged.
        val lastTabUsed = if (userPrefs().getString("prefsKeyLastTabFor_${Screen.CREATE}$showAll${collection ?: ""}", null) == selectedFormat?.key)
            userPrefs().getString("prefsKeyLastTabFor_$screen$showAll${collection ?: ""}", null)
        else
            null

        // Names are compared for whole-string equality, not substring. A query equal to the
        // campaign's name keeps every format, and any other query keeps only formats named exactly
        // like it. An empty query usually keeps none and drops into the fallback below.
        var formats: List<LayoutFormat> = if (selectedFormat?.name?.equals(query, ignoreCase = true) == true)
            pagerFormats
        else
            pagerFormats.asSequence().filter { it.name.equals(query, ignoreCase = true) }.toList()

        // When no format name matches the query, campaigns keyed in MicroApp.CERT fall back to
        // print formats and the rest to digital ones. An empty digital list, and for non-members one
        // made only of "px" formats, is replaced by the print formats.
        if (formats.isEmpty()) {
            val campaign = selectedFormat
            formats = if (campaign != null && MicroApp.CERT.keys.contains(campaign.key))
                pagerFormats.filter { it.isPrint }
            else
                pagerFormats.filter { it.isDigital }.let { digital ->
                    // Fall back to print formats when there are no digital ones (other than pixel sized for non-members)
                    if (digital.isEmpty() || !isWorkspaceMember() && digital.none { it.unit != "px" }) pagerFormats.filter { it.isPrint } else digital
                }
        }

        // A query that exactly names a format also makes that format the tab to open.
        if (query.isNotEmpty() && formatToOpen == null)
            formatToOpen = formats.firstOrNull { it.name.equals(query, ignoreCase = true) }?.key

        // When the format to open was filtered out, every format is shown again so its tab exists.
        if (formatToOpen != null && formats.none { if (preselectedFormatId != null) it.id == preselectedFormatId else it.key == formatToOpen })
            formats = pagerFormats

        var selectLastTabUsed = false

        // startPage is set to tabFormats.size before the append, which is the index this format is
        // about to get.
        formats.forEach {
            if (if (preselectedFormatId != null) it.id == preselectedFormatId else it.key == formatToOpen) {
                arguments?.remove("argFormatToOpen")

                startPage = tabFormats.size

                selectLastTabUsed = true
            }
            else if (formatToOpen == null && it.key == lastTabUsed && !swipeEnabled && !loaded) {
                startPage = tabFormats.size

                selectLastTabUsed = true
            }

            tabFormats += it

            val gridCampaignKeys = FeatureFlags.gridCampaignKeys
            // Non-members on home, outside showAll, get the grid for campaigns missing from a
            // non-null gridCampaignKeys, except COLLAGE_COLLECTION. Otherwise members, and formats
            // with a nonzero id and sample templates, get TEMPLATES, and the rest get the grid.
            val screen = if (!isWorkspaceMember() && !showAll && isOnHome() && selectedFormat?.key != "COLLAGE_COLLECTION"
                && gridCampaignKeys != null && !gridCampaignKeys.contains(selectedFormat?.key)
            )
                Screen.GRID_TEMPLATES
            else if (isWorkspaceMember() || it.id != 0L && it.sampleTemplates != null)
                Screen.TEMPLATES
            else
                Screen.GRID_TEMPLATES

            // Printable tabs use the layout with a campaign label, which customizeTab fills
            // through tvCampaign.
            val tabLayout = if (selectedFormat?.key == "PRINTABLE_FORMATS") R.layout.tab_format_with_campaign else R.layout.tab_format

            addPage(
                screen,
                it.name,
                layoutId = tabLayout,
                fragmentTag = create.formats.button.key(
                    if (selectedFormat?.key == "CUSTOM_FORMATS")
                        "${it.width}x${it.height}${it.unit}"
                    else
                        it.key
                )
            )
        }

        // Locked formats are shown as blank tabs when no formats are available
        val disabledFormats = if (pagerFormats.isEmpty()) selectedFormat?.disabledFormats else null

        disabledFormats?.formats?.let { list ->
            tabFormats.addAll(list)
            list.forEach {
                addPage(
                    Screen.BLANK,
                    it.name,
                    layoutId = R.layout.tab_format,
                    fragmentTag = create.formats.button.key(it.key)
                )
            }
        }

        // Prepend a tab with all the formats of the campaign when several are shown
        if (query.isEmpty() && (disabledFormats != null || tabFormats.size > 1)) {
            if (!showAll && isOnHome()) {
                val gridCampaignKeys = FeatureFlags.gridCampaignKeys
                if (gridCampaignKeys == null || !gridCampaignKeys.contains(selectedFormat?.key))
                    return
            }

            if (selectedFormat?.key != "PRINTABLE_FORMATS" && selectedFormat?.key != "CUSTOM_FORMATS") {
                selectedFormat?.let { campaign ->
                    val format = LayoutFormat()
                    format.id = campaign.id
                    format.key = campaign.key + "_ALL_FORMATS"
                    format.name = textOf(R.string.all)
                    format.campaignId = format.id
                    format.recent = disabledFormats?.recent

                    // Inserting at index 0 shifts every other tab right by one, so a start page
                    // chosen above must be shifted as well to keep pointing at the same format.
                    tabFormats.add(0, format)

                    if (selectLastTabUsed)
                        startPage++

                    addPage(
                        Screen.TEMPLATES,
                        format.name,
                        layoutId = R.layout.tab_format,
                        fragmentTag = create.formats.button.key(format.key),
                        position = 0
                    )
                }
            }
        }
    }

    /**
     * There are three paths. With nothing cached for the source, formats are loaded from file and
     * pages are rebuilt asynchronously. With formats ready, tabs are built right away. Otherwise
     * formats are loaded if needed and pages are rebuilt.
     */
    override fun fillPager() {
        tabFormats.clear()

        if (if (showAll && showsDorderioFormats()) !formatsRepository.hasPublicFormats() else !formatsRepository.hasFormats(resolveCompanyId())) {
            lifecycleScope.launchUiNow {
                withContext(fileDispatcher) { updateFormats() }

                if (selectedFormat != null && (pagerFormats.isNotEmpty() || hasLockedFormats()))
                    // The second argument resets the selected page only when no pages existed yet.
                    recreatePages(true, getCount() == 0)
                else {
                    logWarning("No formats in format pager")
                    // Support is contacted only while the screen is visible, and never for
                    // workspace members or testers.
                    if (isVisibleToUser && !isWorkspaceMember() && !isTester)
                        activity?.contactSupport("no_formats")
                }
            }
            return
        }

        // If the search query leaves no tabs, the build is retried with an empty query, which also
        // allows the "All" tab.
        if (selectedFormat != null && (pagerFormats.isNotEmpty() || hasLockedFormats() || selectedFormat?.isAutomating == true)) {
            filterPager()
            if (getCount() == 0)
                filterPager("")
            return
        }

        lifecycleScope.launchUiNow {
            if (pagerFormats.isEmpty())
                withContext(fileDispatcher) { updateFormats() }

            if (selectedFormat != null && (pagerFormats.isNotEmpty() || hasLockedFormats()))
                recreatePages(true, getCount() == 0)
            else {
                logWarning("No formats in format pager")
                if (isVisibleToUser && !isWorkspaceMember())
                    activity?.contactSupport("no_formats")
            }
        }
    }

    /**
     * Builds drawables, colors and titles inside launchAsync, then applies them to the views in
     * onUiThread and only then calls callback. Each tab's content comes from tabFormats[position],
     * so that list must match the pages.
     */
    override fun customizeTab(position: Int, view: View, tabView: View, callback: (Pager, View) -> Unit) {
        launchAsync(scope = lifecycleScope) {
            val format = tabFormats[position]
            val tabInfo = TabInfo.from(format)
            val icon = tabInfo.icon
            var title = tabInfo.title
            val tooltip = tabInfo.tooltip
            val subtitle = tabInfo.subtitle
            val defaultName = format.description
            // Without a context, tabColor is null and the tab keeps its default background and
            // icon background.
            val tabColor = tabView.context?.let { brandColor(it) }
            val background = view.findViewById<View>(R.id.rlBackground)
            val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
            val tvName = view.findViewById<TextView>(R.id.tvName)
            val tvCampaign = view.findViewById<View>(R.id.tvCampaign) as? TextView
            val tvText = view.findViewById<TextView>(android.R.id.text1)

            // A campaign label exists only in layouts that contain tvCampaign, which is the
            // printables layout; custom formats are labelled "custom" instead of with a campaign
            // name.
            val campaignName = if (tvCampaign != null && format.isCustom)
                textOf(R.string.custom)
            else if (tvCampaign != null)
                format.campaign?.name
            else
                null

            // A non-custom tab whose title is just the format's description shows its campaign's
            // name instead.
            if (campaignName != null && !format.isCustom && title == defaultName)
                title = campaignName

            ref.get()?.let { it.tabNames[position] = title }

            tabView.setTooltip(tooltip)

            // mutate() gives this tab its own drawable state, so adding the 1dp brand-colored
            // stroke doesn't change other users of the same resource drawable.
            val tabBackground = tabColor?.let { color ->
                StateListDrawable().apply {
                    addState(
                        intArrayOf(android.R.attr.state_selected),
                        (tabView.context?.let { drawable(it, R.drawable.tab_format_background_selected) } as? GradientDrawable)?.apply {
                            mutate()
                            setStroke(dpToPxInt(1), color)
                        }
                    )
                    addState(intArrayOf(), ColorDrawable(tabView.context?.let { colorFor(it, R.color.gray0) } ?: -3355444))
                }
            }

            val textColors = tabView.context?.let { accentColor(it) }?.let {
                // ColorStateList picks the first state set that matches, so the selected set must
                // come before the empty catch-all one in stateSelectedSets.
                ColorStateList(stateSelectedSets, intArrayOf(it, -1))
            }

            val iconBackground = tabColor?.let { color ->
                StateListDrawable().apply {
                    addState(
                        intArrayOf(android.R.attr.state_selected),
                        (tabView.context?.let { drawable(it, R.drawable.solid_circle) } as? GradientDrawable)?.apply {
                            applyColor(color, 0, tabView.context, true)
                        }
                    )
                    addState(intArrayOf(), tabView.context?.let { drawable(it, R.drawable.circle_inactive) })
                }
            }

            // A tint is built only when TabInfo supplies an icon resource (nonzero).
            val iconTint = if (icon != 0) tabView.context?.let { accentColor(it) }?.let {
                ColorStateList(stateSelectedSets, intArrayOf(it, tabView.context?.let { context -> secondaryTextColor(context) } ?: -1))
            } else null

            onUiThread {
                if (tabBackground != null)
                    background.background = tabBackground
                textColors?.let { tvName.setTextColor(it) }
                tvName.text = title
                tvCampaign?.let {
                    it.text = campaignName
                    it.isVisible = campaignName != null
                }
                if (iconBackground != null)
                    ivIcon.background = iconBackground
                if (icon != 0)
                    ivIcon.setImageResource(icon)
                // The tint is assigned even when it is null, which clears any tint left on the
                // view.
                ivIcon.imageTintList = iconTint
                tvText.text = subtitle
                callback(this@Formats, view)
            }
        }
    }

    /**
     * Copies this pager's state into the page fragment's arguments. Pages read their format, flow,
     * query, collection, restrictions and project only from these arguments.
     */
    override fun onBindPage(position: Int, page: ActivityFragmentHost, pageFragment: ScreenFragment) {
        val f = tabFormats[position]

        pageFragment.setArguments(
            "argLayoutFormat" to f.toJson(),
            "argPickTemplateFlowType" to flowType,
            "argShowAll" to showAll,
            "search_query" to searchQuery,
            "argPreviewBlankSize" to Size(f.width.toFloat(), f.height.toFloat()).toJson(),
        )

        if (selectedFormat?.key == "PRINTABLE_FORMATS")
            pageFragment.args.putBoolean("argInsidePrintablesCampaign", true)

        collection?.let {
            pageFragment.args.putInt("argTemplatesCollection", it.ordinal)
        }

        restrictedTemplate?.let {
            pageFragment.args.putString("argRestrictedTemplate", it)
        }

        restrictions?.let {
            pageFragment.args.putString("argRestrictions", it.toString())
        }

        // A page for an edited project also gets the caller and the editor's current page number.
        if (project != null) {
            pageFragment.args.putString("argProject", project!!.json)
            pageFragment.caller = caller
            pageFragment.args.putInt("argEditorCurrentPage", args.getInt("argEditorCurrentPage"))
        }

        // argTemplateId is moved to the first page that matches formatToOpen by key or by id
        // string. It is then removed from this fragment's arguments and formatToOpen is cleared,
        // so later binds don't open it again.
        if (formatToOpen != null && (f.key == formatToOpen || f.id.toString() == formatToOpen)) {
            if (arguments?.containsKey("argTemplateId") == true) {
                pageFragment.args.putLong("argTemplateId", requireArguments().getLong("argTemplateId"))
                requireArguments().remove("argTemplateId")
            }

            formatToOpen = null
        }

        companyId?.let {
            pageFragment.args.putLong("argCompanyId", it)
        }

        if (homeSectionLabel.isNotBlank())
            pageFragment.args.putString("argHomeSectionLabel", homeSectionLabel)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // A zero indicator height hides the underline; the selected state is shown by the
        // state-list backgrounds from customizeTab.
        tabLayout?.setSelectedTabIndicatorHeight(0)

        // The listener is added only when the campaign has no formats and locked formats exist.
        // Selecting a BLANK tab then opens the upgrade screen, but only while not fixed, resumed,
        // visible and still locked.
        if (pagerFormats.isEmpty() && hasLockedFormats())
            tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (!tabsFixed && tab != null && pages[tab.position] == Screen.BLANK && isResumed && isVisible && hasLockedFormats())
                        activity.openUpgrade("Pick locked format")
                }
                override fun onTabReselected(tab: TabLayout.Tab?) {}
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
            })

        // Keep the button above the bottom navigation and the system bars
        automationButton?.setOnApplyWindowInsets {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            // The bottom margin equals the system bottom inset plus the bottom navigation height
            // plus 8dp.
            val offset = dimenPx(R.dimen.bottom_navigation_height) + dpToPx(8).toInt()
            params.bottomMargin = it.systemWindowInsetBottom + offset
            requestLayout()
        }

        automationButton?.setOnClickListener { onAutomationClick() }
        selectedFormat?.let { campaign ->
            automationButton?.let {
                it.text = formatText(R.string.auto_create_s, campaign.name)
                it.isVisible = campaign.canAutomate
            }
        }
    }

    /**
     * Until the intro pref is set, the click posts the intro command. After that it posts the
     * start command, which onEventMainThread acts on because flag is true.
     */
    private fun onAutomationClick() {
        val campaign = selectedFormat ?: return

        if (!prefs().getBoolean("prefsKeyAutoCreateIntroShown", false))
            BusEvent("cmdShowTemplateAutomationIntro", campaign.key, flag = true).post()
        else
            BusEvent("cmdStartTemplateAutomationActivity", campaign.key, flag = true).post()
    }

    /**
     * Called from background dispatchers. It picks the formats for the key, updates pagerFormats
     * and selectedFormat, and posts UI work through postOnUi. The key selects custom formats,
     * printable formats, or the campaign with that key.
     */
    fun updateFormats(refreshIfEmpty: Boolean = true) {
        // Taken before the reload so the end of automation can be noticed further down.
        val isTemplatingInProgress = selectedFormat?.isAutomating == true
        val key = argumentKey

        if (key != null) when (key) {
            "CUSTOM_FORMATS" -> {
                setPagerFormats(loadCustomFormats())
                selectedFormat = customFormatsCampaign(pagerFormats.toList())
            }
            "PRINTABLE_FORMATS" -> {
                // Printables come from the company's printable campaigns when printables apply and
                // showAll is off (and print shop is not used, or on home), from public campaigns
                // under showAll, and from all company campaigns otherwise.
                setPagerFormats(
                    printableFormats(
                        if (hasPrintables() && !showAll && (!usesPrintShop() || isOnHome()))
                            formatsRepository.campaigns(resolveCompanyId()).filter { it.isPrintable }
                        else if (showAll && showsDorderioFormats())
                            formatsRepository.publicCampaigns()
                        else
                            formatsRepository.campaigns(resolveCompanyId()),
                        showAll
                    )
                )

                selectedFormat = printablesCampaign(pagerFormats.toList())
            }
            else -> {
                val groups = if (showAll && showsDorderioFormats()) formatsRepository.publicCampaigns() else formatsRepository.campaigns(resolveCompanyId())
                val group = groups.firstOrNull { it.key == key }

                if (group != null) {
                    selectedFormat = group

                    // An empty campaign that isn't locked or automating triggers a network refresh
                    // for members when allowed; otherwise it shows a toast.
                    if (group.formats.isEmpty() && !hasLockedFormats() && !group.isAutomating) {
                        if (refreshIfEmpty && isWorkspaceMember())
                            postOnUi { refreshFormats() }
                        else
                            postOnUi { toast(R.string.could_not_fetch_templates) }
                    } else {
                        // Formats are filtered by isSupportedBy only outside showAll and for
                        // campaigns that are not collections.
                        var formats = if (!showAll && !group.isCollection)
                            group.formats.asSequence().filter { it.isSupportedBy(group, false) }
                        else
                            group.formats.asSequence()

                        when (collection) {
                            TemplateCollection.PRINTABLES -> formats = formats.filter { it.isPrint }
                            TemplateCollection.SOCIAL_MEDIA -> formats = formats.filter { it.isDigital }
                            else -> {}
                        }

                        setPagerFormats(formats.toList())
                    }
                } else if (refreshIfEmpty)
                    refreshFormats()
            }
        }

        if (selectedFormat != null && pagerScreen == null)
            postOnUi { updateTitle() }

        // When automation was running before this reload and has now ended, the toolbar subtitle
        // is cleared.
        if (isTemplatingInProgress && selectedFormat?.isAutomating == false && showTitle && pagerScreen == null)
            postOnUi { toolbarActivity?.toolbarTitle = null }
    }

    override fun onReady(savedInstanceState: Bundle?) {
        super.onReady(savedInstanceState)

        // Formats are loaded here only if they are already cached for the source; otherwise
        // fillPager loads them.
        if (if (showAll && showsDorderioFormats()) formatsRepository.hasPublicFormats() else formatsRepository.hasFormats(resolveCompanyId()))
            updateFormats()
    }

    override fun recreatePages(ignoreSavedState: Boolean, resetSelectedPage: Boolean) {
        super.recreatePages(ignoreSavedState, resetSelectedPage)

        // A BLANK second page means locked formats, so both LimitedViewPager limits are set to 0.
        // Otherwise, when nested, the selected tab is chosen from which side of the parent pager
        // the user came from.
        if (pages.getOrNull(1) == Screen.BLANK) {
            (viewPager as? LimitedViewPager)?.let {
                it.leftLimit = 0
                it.rightLimit = 0
            }
        } else {
            val position = positionInParent
            pagerScreen?.let {
                val parentPage = it.currentPage
                // Coming from a later page of the parent pager starts on the last tab, otherwise on the first one
                if (position < parentPage)
                    selectPage(titles.lastIndex)
                else if (position > parentPage)
                    selectPage(0)
            }
        }
    }

    override fun refreshAll() {
        val pager = pagerScreen
        // A nested pager lets the parent refresh all of its pages.
        if (pager != null)
            pager.refreshAll()
        else
            refreshFormats()
    }

    override fun refresh() {
        // Replaces selectedFormat with the cached campaign that has the same key, so the base
        // refresh sees current data.
        selectedFormat?.let { campaign ->
            Dorderio.formatsCache.campaigns(resolveCompanyId()).firstOrNull { it.key == campaign.key }?.let {
                selectedFormat = it
            }
        }

        super.refresh()
    }

    override fun onResume() {
        super.onResume()

        if (pagerScreen == null) {
            updateTitle()

            // A campaign that is still automating is re-fetched on every resume to pick up new
            // results.
            if (selectedFormat?.isAutomating == true)
                refreshFormats()
        }
    }

    override fun onPause() {
        // Only the top-level instance owns the toolbar title.
        if (showTitle && pagerScreen == null)
            toolbarActivity?.toolbarTitle = ""

        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveSearchState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1122 with RESULT_OK is forwarded, and it goes to every kept page
        // fragment.
        if (requestCode == 1122 && resultCode == Activity.RESULT_OK)
            pageFragments.forEach { _, fragment -> fragment.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        args.run {
            (getSerializable("argPickTemplateFlowType") as? PickTemplateFlow)?.let {
                flowType = it
            }

            restrictedTemplate = getString("argRestrictedTemplate")

            if (containsKey("argRestrictions"))
                // The restrictions string is parsed once here; a value that isn't JSON makes
                // JSONObject throw.
                restrictions = JSONObject(getString("argRestrictions")!!)

            companyId = getLong("argCompanyId").takeUnless { it == 0L }

            project = projectArgument()
            formatToOpen = getString("argFormatToOpen")
            showAll = getBoolean("argShowAll")
            showTitle = getBoolean("argShowTitle")
            if (containsKey("argTemplatesCollection"))
                // Converts the ordinal written by onBindPage back to the enum; an ordinal out of
                // range throws.
                collection = TemplateCollection.values()[getInt("argTemplatesCollection")]
            restoreSearchState(this, savedInstanceState)
            if (containsKey("argHomeSectionLabel"))
                homeSectionLabel = getString("argHomeSectionLabel").orEmpty()
        }

        // Custom formats are preloaded in the background only on first creation; the result isn't
        // kept here.
        if (savedInstanceState == null)
            lifecycleScope.launch(backgroundDispatcher) {
                loadCustomFormats()
            }
    }

    /**
     * Handles bus commands. The flag and pagerScreen checks let each command be handled by the
     * right instance when several Formats pages exist.
     */
    fun onEventMainThread(event: BusEvent) {
        when (event.command) {
            "cmdAddCustomFormat" -> {
                // Custom formats are reloaded only for the custom campaign, only while the
                // activity is running, and only when flag isn't true.
                if (event.flag != true && selectedFormat?.key == "CUSTOM_FORMATS" && toolbarActivity?.isRunning == true)
                    lifecycleScope.launchUiNow {
                        val customFormats = withContext(ioDispatcher) { loadCustomFormats() }
                        setPagerFormats(customFormats)
                        selectedFormat?.formats = customFormats
                        recreatePages(true)
                    }
            }
            "cmdStartTemplateAutomationActivity" -> {
                // Only the top-level instance starts automation, and only for the flagged command
                // whose text is this campaign's key.
                if (event.flag != true || pagerScreen != null)
                    return

                if (selectedFormat?.key == event.text) {
                    val campaign = selectedFormat
                    if (campaign != null && campaign.canAutomate) {
                        // Collections without an automation plan get an upgrade offer; showAll
                        // opens MoreAppsActivity on the FLUER entry; otherwise automation starts
                        // if allowed, or the upsell opens.
                        if (!showAll && campaign.isCollection && !hasAutomationPlan())
                            activity.offerUpgrade("Automate collection", finishOnClose = true)
                        else if (showAll && (!campaign.isCollection || showsDorderioFormats()))
                            activity?.let { createIntent(it, MoreAppsActivity::class.java, "index" to App.FLUER.ordinal) }?.let { startActivity(it) }
                        else if (canUseTemplateAutomation())
                            activity?.let {
                                createIntent(
                                    it,
                                    TemplateAutomationActivity::class.java,
                                    "argCampaignId" to campaign.id,
                                    "argCompanyId" to (campaign.companyId ?: 0L),
                                    "text" to campaign.name
                                )
                            }?.let { startActivity(it) }
                        else
                            openAutomationUpsell()
                    }
                }
            }
            "cmdNotifyFormatsChanged" -> {
                val campaignId = event.id
                // With a campaign id, only the matching campaign updates, and a nested instance
                // skips flagged events. Without an id, only the top-level instance updates.
                val shouldUpdate = if (campaignId != null)
                    campaignId == selectedFormat?.id && !(event.flag == true && pagerScreen != null)
                else
                    pagerScreen == null

                if (shouldUpdate) {
                    lifecycleScope.launchUiNow {
                        withContext(ioDispatcher) { updateFormats(refreshIfEmpty = false) }
                        recreatePages(true)

                        // The indefinite snackbar saying all materials were created is shown only
                        // for flagged events, and only on the top-level instance.
                        if (event.flag == true && pagerScreen == null) {
                            val color = color(R.color.green)
                            showSnackbar(R.string.all_materials_have_been_created, Snackbar.LENGTH_INDEFINITE, color, R.string.got_it)
                        }

                        lifecycleScope.launch { updateTitle() }
                    }
                }
            }
            "cmdAutomationSuccess" -> {
                val progress = event.data as? AutomationProgress ?: return

                if (progress.companyId != null) {
                    // Matching requires a company. The campaign id is compared when present;
                    // otherwise, with showTitle set, a non-null toolbar subtitle counts as a
                    // match.
                    val matches = if (progress.campaignId != null)
                        progress.campaignId == selectedFormat?.id
                    else if (showTitle)
                        toolbarActivity?.toolbarTitle != null
                    else
                        false

                    if (matches) {
                        selectedFormat?.let {
                            if (progress.campaignId != null)
                                it.isAutomating = false

                            if (showTitle)
                                toolbarActivity?.toolbarTitle = null
                            // Only unflagged success on the top-level instance re-fetches formats.
                            if (event.flag == false && pagerScreen == null)
                                refreshFormats()
                        }
                    }
                }
            }
            "cmdAutomationProgress" -> {
                val progress = event.data as? AutomationProgress

                // Progress counts only for this company (the argument or the user's company) and
                // this campaign, and is ignored once the campaign has stopped automating.
                if (progress != null && progress.companyId == (companyId ?: userCompanyId()) && progress.campaignId == selectedFormat?.id) {
                    selectedFormat?.let {
                        if (!it.isAutomating)
                            return

                        it.automationProgress = event.number

                        if (showTitle)
                            toolbarActivity?.toolbarTitle = formatText(R.string.creating_d_percent, event.number)
                    }
                }
            }
        }
    }

    /**
     * Logs tab switches, remembers the tab, and when at the edge of a nested pager, resumes image
     * loading on the neighbouring Formats page.
     */
    override fun onPageSelected(position: Int) {
        if (position < 0)
            return

        val positionWas = pageIndex
        val format = tabFormats.getOrNull(position)

        if (position != positionWas) {
            val tab = format?.let {
                // Custom tabs are tracked by size, for example "custom_1080x1920px"; positions
                // without a format use the page's lowercase screen name.
                if (it.isCustom) "custom_${it.width}x${it.height}${it.unit}" else it.key
            } ?: pages[position].name.toLowerInvariant()
            Analytics.track("Switched format tab", analyticsParams("tab", tab))
        }

        super.onPageSelected(position)

        if (positionWas != position && format != null && isVisibleToUser)
            // The tab is remembered only for a real change, a known format, and while visible.
            userPrefs().put("prefsKeyLastTabFor_$screen$showAll${collection ?: ""}", format.key)

        // Resume image loading for the adjacent tab of the neighbouring pager page
        pagerScreen?.let { pager ->
            if (position < positionWas) {
                (pager.fragments[pager.currentPage - 1] as? Formats)?.takeIf { position == 0 }?.let {
                    it.tabFormats.getOrNull(it.titles.lastIndex)?.let { f -> picasso.resumeTag(f.key) }
                }
            }
            else {
                (pager.fragments[pager.currentPage + 1] as? Formats)?.takeIf { position == titles.lastIndex }?.let {
                    it.tabFormats.getOrNull(0)?.let { f -> picasso.resumeTag(f.key) }
                }
            }
        }
    }

    override fun onUserVisibleChanged(isVisibleToUser: Boolean) {
        super.onUserVisibleChanged(isVisibleToUser)

        if (isVisibleToUser) {
            val currentTab = pageIndex
            val position = positionInParent
            val lastPageIndex = titles.lastIndex

            // Once loaded, the current tab is saved and image loading resumes for the tabs on
            // either side of it.
            if (loaded) {
                tabFormats.getOrNull(currentTab)?.let { userPrefs().put("prefsKeyLastTabFor_$screen$showAll${collection ?: ""}", it.key) }
                tabFormats.getOrNull(currentTab + 1)?.let { picasso.resumeTag(it.key) }
                tabFormats.getOrNull(currentTab - 1)?.let { picasso.resumeTag(it.key) }
            }

            // Neighbouring Formats pages pre-select their edge tab, so swiping across the parent
            // pager lands on the adjacent tab.
            pagerScreen?.let { pager ->
                (pager.fragments[position + 1] as? Formats)?.let { nextPage ->
                    nextPage.selectPage(0)

                    if (currentTab == lastPageIndex)
                        nextPage.tabFormats.getOrNull(0)?.let { picasso.resumeTag(it.key) }
                }

                (pager.fragments[position - 1] as? Formats)?.let { previousPage ->
                    previousPage.selectPage(previousPage.titles.lastIndex)

                    if (currentTab == 0)
                        previousPage.tabFormats.getOrNull(previousPage.titles.lastIndex)?.let { picasso.resumeTag(it.key) }
                }
            }
        }
    }

    /**
     * Title precedence: the home section label, then the campaign name (with the preparing or
     * automation status as subtitle) when showTitle is set, then a generic title when there is no
     * collection.
     */
    fun updateTitle() {
        val campaign = selectedFormat

        if (homeSectionLabel.isNotBlank())
            activity?.title = homeSectionLabel
        else if (showTitle && campaign != null) {
            activity?.title = campaign.name
            toolbarActivity?.toolbarTitle = if (userCompany()?.isPreparing == true)
                textOf(R.string.getting_ready)
            else if (!campaign.isAutomating)
                null
            else
                campaign.automationProgress?.let { formatText(R.string.creating_d_percent, it) } ?: textOf(R.string.creating_new_content)
        } else if (collection == null)
            activity?.setTitle(R.string.select_a_template)

        if (campaign != null) {
            automationButton?.let {
                it.text = formatText(R.string.auto_create_s, campaign.name)
                it.isVisible = campaign.canAutomate
            }
        }
    }

    private fun setPagerFormats(value: List<LayoutFormat>) {
        // CopyOnWriteArrayList copies the given list, so later changes to the caller's list don't
        // show up in pagerFormats.
        pagerFormats = CopyOnWriteArrayList(value)
    }

    companion object {
        /**
         * The selected set comes first, then the empty set, which matches every state; this order
         * goes with the two colors in each ColorStateList.
         */
        private val stateSelectedSets = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
    }
}
