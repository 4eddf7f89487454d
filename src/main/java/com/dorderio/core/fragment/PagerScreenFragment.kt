/*
 * Provides a full-screen pager screen whose pages are child ScreenFragments kept in the fragments
 * SparseArray and indexed by pageIndex. Paging itself is delegated to the ActivityFragmentHost
 * defaults. Screen events received here are pushed down to the pages: the user-visible hint,
 * screen visibility when there is no app bar, app bar offsets and back handling. Page requests
 * made before isReady is true are stored. onResume replays them after the pager's next global
 * layout, and a stored position wins over a stored page. The toolbar comes from the hosting
 * activity when that activity is a ToolbarActivity.
 */
package com.dorderio.core.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import androidx.core.util.forEach
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.ActivityFragmentHost
import com.dorderio.core.base.PagerPage
import com.dorderio.core.util.LazyViewById
import com.dorderio.core.util.isReady
import com.dorderio.core.util.onGlobalLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.dorderio.core.R

abstract class PagerScreenFragment : ScreenFragment(), ActivityFragmentHost {

    /**
     * Resolved on every access with a safe cast. It is null while the fragment is detached or when
     * the activity is not a ToolbarActivity.
     */
    final override val toolbar: ToolbarActivity? get() = activity as? ToolbarActivity

    override var startPage = 0

    final override var pageIndex = 0

    final override var isLoaded: Boolean = false

    final override var isTabsFixed: Boolean = false

    final override var isSwipeEnabled: Boolean = false

    final override var isTabsVisible: Boolean = false

    override fun reloadPages() = refresh()

    override fun isAppBarVisible() = true

    override val pager by LazyViewById<ViewPager>(this, R.id.vp)

    override val tabLayout by LazyViewById<TabLayout?>(this, R.id.tl, true)

    final override val fragments = SparseArray<ScreenFragment>()

    final override val pages = mutableListOf<PagerPage>()

    final override val titles = mutableListOf<String>()

    final override val titleIds = mutableListOf<Int>()

    final override val iconIds = mutableListOf<Int>()

    final override val contentDescriptions = mutableListOf<String>()

    // Page requested before the fragment was ready, shown once the pager is laid out
    private var pendingPage: PagerPage? = null

    // Position requested before the fragment was ready, takes precedence over pendingPage
    private var pendingPosition = -1

    /**
     * The !! throws a NullPointerException if this is called before the pager has an adapter.
     */
    override fun getAdapter(): PagerAdapter = pager.adapter!!

    /**
     * With the default hasTabs() returning false, fragment_pager is used. A subclass returning
     * true gets fragment_tab_pager_fixed when isFixedTabLayout() is also true, and
     * fragment_tab_pager otherwise.
     */
    override fun getLayoutResId(): Int {
        return when {
            !hasTabs() -> R.layout.fragment_pager
            isFixedTabLayout() -> R.layout.fragment_tab_pager_fixed
            else -> R.layout.fragment_tab_pager
        }
    }

    override fun createTabLayout(): TabLayout? = null

    override fun createAdapter(): PagerAdapter = PagesAdapter(this)

    final override fun asFragment() = this

    /**
     * The count of registered pages, which is what PagesAdapter is built around.
     */
    override fun getCount() = pages.size

    override fun onCreateView(savedInstanceState: Bundle?) {
        initPager(savedInstanceState)
    }

    // The first page is always taken from the arguments
    final override fun initPager(savedInstanceState: Bundle?, passedFirstPage: Int) =
        super<ActivityFragmentHost>.initPager(savedInstanceState, arguments?.getInt("first_page", -1) ?: -1)

    final override fun addPage(
        page: PagerPage,
        titleId: Int,
        iconId: Int,
        layoutId: Int,
        contentDescription: String?,
        position: Int
    ) = super<ActivityFragmentHost>.addPage(page, titleId, iconId, layoutId, contentDescription, position)

    final override fun addPage(
        page: PagerPage,
        title: String,
        iconId: Int,
        layoutId: Int,
        contentDescription: String?,
        position: Int
    ) = super<ActivityFragmentHost>.addPage(page, title, iconId, layoutId, contentDescription, position)

    final override fun getPage(position: Int): PagerPage? = super<ActivityFragmentHost>.getPage(position)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    /**
     * The current page inherits this screen's visibility. With the default
     * isPageSelectionDeferred() returning false, the second branch is skipped. A subclass
     * returning true, with swiping disabled, queues a check of the parent host's mode through
     * runWhenReady.
     */
    override fun onUserVisibleHintChanged(isVisibleToUser: Boolean) {
        fragments[pageIndex]?.userVisibleHint = isVisibleToUser

        if (isVisibleToUser && !isSwipeEnabled && isPageSelectionDeferred())
            runWhenReady { getParentHost()?.getMode() == 0 }
    }

    /**
     * When an app bar exists, the current page is not called here. Without one, only the page at
     * pageIndex is told that it is visible, not the other pages.
     */
    override fun onScreenVisible() {
        super.onScreenVisible()

        if (getAppBarLayout() == null)
            fragments[pageIndex]?.onScreenVisible() // Forward to the current page manually when there is no app bar
    }

    /**
     * The host's onResume runs only when not paused. A position stored by selectPage is applied
     * without animation after layout and then reset to -1. A stored page is shown only when no
     * position is pending.
     */
    override fun onResume() {
        super<ScreenFragment>.onResume()

        if (!paused)
            super<ActivityFragmentHost>.onResume()

        if (!paused && (pendingPosition > -1 || pendingPage != null)) {
            pager.onGlobalLayout(this) {
                if (pendingPosition > -1) {
                    setCurrentItem(pendingPosition, false)
                    pendingPosition = -1
                } else {
                    showPage(pendingPage!!)
                    pendingPage = null
                }
            }
        }
    }

    /**
     * Every page fragment receives the offset, including pages that are not currently shown, so
     * each stays in step with the collapsing app bar.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        super.onOffsetChanged(appBarLayout, verticalOffset)

        fragments.forEach { _, fragment ->
            fragment.onOffsetChanged(appBarLayout, verticalOffset)
        }
    }

    override fun hasOwnToolbar() = false

    /**
     * The toolbar is shown if either the screen or the pager host asks for it.
     */
    override fun shouldShowToolbar() =
        super<ScreenFragment>.shouldShowToolbar() || super<ActivityFragmentHost>.shouldShowToolbar()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState(outState)
    }

    /**
     * When the fragment is not ready, the index is only stored, so a later call replaces an
     * earlier pending one.
     */
    override fun selectPage(page: Int) {
        if (isReady)
            super<ActivityFragmentHost>.selectPage(page)
        else
            pendingPosition = page
    }

    /**
     * The page object is kept only while no position is pending, because onResume prefers
     * pendingPosition.
     */
    final override fun showPage(page: PagerPage) {
        if (isReady)
            super<ActivityFragmentHost>.showPage(page)
        else
            pendingPage = page
    }

    override fun hasTabs() = false

    override fun saveState(outState: Bundle) = super<ActivityFragmentHost>.saveState(outState)

    final override fun indexOfPage(page: PagerPage) = super<ActivityFragmentHost>.indexOfPage(page)

    override fun getTabMode() = super<ActivityFragmentHost>.getTabMode()

    override fun isPageSelectionDeferred() = false

    /**
     * Returns 1; onUserVisibleHintChanged compares the parent host's mode against 0.
     */
    override fun getMode() = 1

    override fun onPageIdle(position: Int) {}

    override fun onPageSelected(position: Int) = super<ActivityFragmentHost>.onPageSelected(position)

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * The screen's own back handling is checked first. Otherwise the current page decides: with
     * pageIndex 1 and a page fragment at 1 that can go back, the result is true. With no fragment
     * at that index, the null-safe comparison yields false.
     */
    override fun canGoBack(): Boolean {
        val canGoBack = super.canGoBack()
        if (canGoBack)
            return true

        val currentFragment = fragments[pageIndex]
        return currentFragment?.canGoBack() == true
    }
}
