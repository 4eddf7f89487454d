/*
 * Builds a view-pager screen with optional tabs on top of the toolbar activity, with most pager
 * logic coming from the ActivityFragmentHost interface's default methods that this class forwards
 * to or seals with final overrides. Page data sits in parallel lists (pages, titles, title ids,
 * icons, content descriptions), while created screen fragments are kept in a sparse array keyed by
 * page position. onInitialize sets up the pager, ScreenPagerAdapter supplies the pages, and
 * lifecycle, back and app-bar callbacks are passed on to the fragment at selectedPage or to every
 * fragment.
 */
package com.dorderio.core.activity

import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.annotation.CallSuper
import androidx.core.util.forEach
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.base.ActivityFragmentHost
import com.dorderio.core.base.PagerPage
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.ScreenPagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.dorderio.core.R

abstract class PagerActivity : ToolbarActivity(), ActivityFragmentHost {

    final override var currentFragment: Fragment? = null
        private set
    final override var isLoaded = false
    final override var isTabsEnabled = false
    final override var isScrollEnabled = false
    final override var isSwipeable = false

    override fun findTabLayout(): TabLayout? = null

    /**
     * The view is looked up on first access without locking, so it must not be read before the
     * content view is set or off the main thread.
     */
    override val viewPager: ViewPager by lazy<ViewPager>(LazyThreadSafetyMode.NONE) { findViewById(R.id.vp) }
    override fun hasTabLayout() = false
    /**
     * The safe cast gives null when the layout has no view with this id or it is not a TabLayout.
     */
    override val tabLayout: TabLayout? by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.tl) as? TabLayout }

    /**
     * Used as the first page when the intent has no "first_page" extra.
     */
    open var pendingPage = 0
    final override var selectedPage = 0

    final override val fragments: SparseArray<ScreenFragment> = SparseArray()
    final override val pages = mutableListOf<PagerPage>()
    final override val titles = mutableListOf<String>()
    final override val titleIds = mutableListOf<Int>()
    final override val iconIds = mutableListOf<Int>()
    final override val contentDescriptions = mutableListOf<String>()

    override val defaultPage = 1

    /**
     * Without a tab layout the plain pager layout is used; with tabs, isFixedTabs picks fixed or
     * scrollable tabs. Because hasTabLayout() returns false here, only subclasses that override it
     * get a tab layout.
     */
    override val layoutResId: Int
        get() = if (!hasTabLayout()) R.layout.activity_pager else if (isFixedTabs) R.layout.activity_tab_pager_fixed else R.layout.activity_tab_pager

    final override val toolbarActivity: ToolbarActivity get() = this

    /**
     * A position with no fragment yet gives null, so only super.canGoBack() decides.
     */
    override fun canGoBack() = super.canGoBack() || fragments[selectedPage]?.canGoBack() == true

    final override fun getPage(position: Int): PagerPage? = super.getPage(position)

    final override fun getPageIndex(page: PagerPage) = super.getPageIndex(page)

    /**
     * The first page is always taken from the intent's "first_page" extra, else the pending page.
     */
    final override fun initPager(savedInstanceState: Bundle?, passedFirstPage: Int) =
        super.initPager(savedInstanceState, intent.getIntExtra("first_page", pendingPage))

    @CallSuper
    override fun onInitialize(savedInstanceState: Bundle?) {
        if (hasTabLayout())
            tabLayout?.elevation = 0f

        initPager(savedInstanceState)
    }

    @CallSuper
    override fun updatePages(reset: Boolean, smoothScroll: Boolean) = super.updatePages(reset, smoothScroll)

    override fun createAdapter(): PagerAdapter = ScreenPagerAdapter(this)

    override fun onResume() {
        // Both supertypes define onResume, so each is called explicitly: the activity lifecycle
        // runs first, then the host's pager handling.
        super<ToolbarActivity>.onResume()
        super<ActivityFragmentHost>.onResume()
    }

    override val pagerAdapter: PagerAdapter
        get() = viewPager.adapter!!

    override fun getCount() = pages.size

    override fun onStartPager() {
        super.onStartPager()

        // The selected page is told it is shown only when topFragment() returns nothing covering
        // it.
        if (topFragment() == null) fragments[selectedPage]?.onShown()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateLayout()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        super.onOffsetChanged(appBarLayout, verticalOffset)

        // Every created fragment gets the app bar offset, not only the selected one, so off-screen
        // pages stay in step.
        fragments.forEach { _, fragment -> fragment.onOffsetChanged(appBarLayout, verticalOffset) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState(outState)
    }

    final override fun addPageByTitleId(page: PagerPage, titleId: Int, iconId: Int, layoutId: Int, contentDescription: String?, position: Int) =
        super.addPageByTitleId(page, titleId, iconId, layoutId, contentDescription, position)

    final override fun addPageByTitle(page: PagerPage, title: String, iconId: Int, layoutId: Int, contentDescription: String?, position: Int) =
        super.addPageByTitle(page, title, iconId, layoutId, contentDescription, position)

    override fun onRefresh() {
        refresh()
    }

    override fun onPageChanged(position: Int) {}

    final override fun removePage(page: PagerPage) = super.removePage(page)
    override fun shouldShowTabs() = false

    /**
     * Back is handled if either the toolbar activity or the pager host can handle it.
     */
    override fun canHandleBack() = super<ToolbarActivity>.canHandleBack() || super<ActivityFragmentHost>.canHandleBack()

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
}
