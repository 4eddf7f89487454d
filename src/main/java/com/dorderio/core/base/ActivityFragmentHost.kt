/*
 * Five parallel lists (pages, titles, titleIds, iconIds, contentDescriptions) hold one entry per
 * page; addPage, removePage and updatePages change all of them at the same index. initPager calls
 * fillPager when the list is empty, picks the first page, sets the adapter and marks isLoaded.
 * updatePages refills the pages and shows them again. A selected page passes through
 * onPageSelected, which stores pageIndex and tells the page fragments which one is visible.
 */
package com.dorderio.core.base

import android.os.Bundle
import android.util.SparseArray
import androidx.core.util.forEach
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.google.android.material.tabs.TabLayout

/**
 * An activity or fragment that shows its pages in a ViewPager, with tabs when it has them. The
 * activity and the fragments name several members differently; each pair below reads the other
 * by default, so either name may be overridden.
 */
interface ActivityFragmentHost : ViewPager.OnPageChangeListener {
    val fragments: SparseArray<ScreenFragment>
    val pages: MutableList<PagerPage>
    val titles: MutableList<String>
    val titleIds: MutableList<Int>
    val iconIds: MutableList<Int>
    val contentDescriptions: MutableList<String>
    val tabLayout: TabLayout?
    var isLoaded: Boolean

    /**
     * At least one name of each pair must be overridden; if neither is, reading either one calls
     * the other without end.
     */
    val pager: ViewPager get() = viewPager
    val viewPager: ViewPager get() = pager
    fun getAdapter(): PagerAdapter = pagerAdapter
    val pagerAdapter: PagerAdapter get() = getAdapter()
    var pageIndex: Int
        get() = selectedPage
        set(value) { selectedPage = value }
    var selectedPage: Int
        get() = pageIndex
        set(value) { pageIndex = value }
    val startPage: Int get() = defaultPage
    val defaultPage: Int get() = startPage
    var isTabsVisible: Boolean
        get() = isTabsEnabled
        set(value) { isTabsEnabled = value }
    var isTabsEnabled: Boolean
        get() = isTabsVisible
        set(value) { isTabsVisible = value }
    var isSwipeEnabled: Boolean
        get() = isSwipeable
        set(value) { isSwipeable = value }
    var isSwipeable: Boolean
        get() = isSwipeEnabled
        set(value) { isSwipeEnabled = value }
    /**
     * These default to false and drop any value set; an implementer overrides them to change that.
     */
    var isScrollEnabled: Boolean
        get() = false
        set(@Suppress("UNUSED_PARAMETER") value) {}
    var isTabsFixed: Boolean
        get() = false
        set(@Suppress("UNUSED_PARAMETER") value) {}
    fun isFixedTabLayout(): Boolean = isTabsFixed
    val isFixedTabs: Boolean get() = isFixedTabLayout()
    fun hasTabs(): Boolean = hasTabLayout()
    fun hasTabLayout(): Boolean = hasTabs()
    fun createTabLayout(): TabLayout? = findTabLayout()
    fun findTabLayout(): TabLayout? = createTabLayout()
    val toolbar: ToolbarActivity? get() = toolbarActivity
    val toolbarActivity: ToolbarActivity? get() = toolbar
    /**
     * fragments is keyed by page position, so this is null when no fragment is registered at
     * pageIndex.
     */
    val currentFragment: Fragment? get() = fragments[pageIndex]

    /** The fragment the pages belong to; null for an activity. */
    fun asFragment(): Fragment? = null

    /** The manager the page fragments are added to. */
    val pageFragmentManager: FragmentManager
        get() = asFragment()?.childFragmentManager ?: toolbarActivity!!.supportFragmentManager

    /** Adds the pages; called when the pager starts and again on [updatePages] with reset. */
    fun fillPager()

    fun createAdapter(): PagerAdapter
    fun getCount(): Int = pages.size
    fun getPage(position: Int): PagerPage? = pages.getOrNull(position)
    fun indexOfPage(page: PagerPage): Int = pages.indexOf(page)
    fun getPageIndex(page: PagerPage): Int = indexOfPage(page)
    /**
     * isFixedTabLayout reads isTabsFixed, which is false by default, so tabs scroll unless an
     * implementer overrides it.
     */
    fun getTabMode(): Int = if (isFixedTabLayout()) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
    fun getMode(): Int = 0
    fun isPageSelectionDeferred(): Boolean = false
    fun shouldShowTabs(): Boolean = false

    /**
     * A negative position appends; any other value inserts there and shifts later pages, e.g.
     * pages [A, B] with C at position 1 become [A, C, B]. As with List.add, a position above the
     * size throws.
     */
    fun addPage(page: PagerPage, titleId: Int, iconId: Int = 0, layoutId: Int = 0, contentDescription: String? = null, position: Int = -1) {
        val at = if (position < 0) pages.size else position
        pages.add(at, page)
        titleIds.add(at, titleId)
        // A titleId of 0 falls back to the page's name. Without a fragment, toolbarActivity must
        // be set or the !! throws.
        titles.add(at, if (titleId == 0) page.name else asFragment()?.getString(titleId) ?: toolbarActivity!!.getString(titleId))
        iconIds.add(at, iconId)
        contentDescriptions.add(at, contentDescription ?: "")
    }

    /**
     * The title is taken as given, so titleIds records 0 to keep the lists aligned.
     */
    fun addPage(page: PagerPage, title: String, iconId: Int = 0, layoutId: Int = 0, contentDescription: String? = null, position: Int = -1) {
        val at = if (position < 0) pages.size else position
        pages.add(at, page)
        titleIds.add(at, 0)
        titles.add(at, title)
        iconIds.add(at, iconId)
        contentDescriptions.add(at, contentDescription ?: "")
    }

    fun addPageByTitleId(page: PagerPage, titleId: Int, iconId: Int = 0, layoutId: Int = 0, contentDescription: String? = null, position: Int = -1) =
        addPage(page, titleId, iconId, layoutId, contentDescription, position)

    fun addPageByTitle(page: PagerPage, title: String, iconId: Int = 0, layoutId: Int = 0, contentDescription: String? = null, position: Int = -1) =
        addPage(page, title, iconId, layoutId, contentDescription, position)

    /**
     * An unknown page is ignored. The adapter is told only after initPager has set isLoaded.
     */
    fun removePage(page: PagerPage) {
        val i = pages.indexOf(page)
        if (i < 0) return
        pages.removeAt(i); titles.removeAt(i); titleIds.removeAt(i); iconIds.removeAt(i); contentDescriptions.removeAt(i)
        if (isLoaded) getAdapter().notifyDataSetChanged()
    }

    /**
     * Fills the pages and shows them, on the saved page, else on [passedFirstPage], else on
     * [startPage].
     */
    fun initPager(savedInstanceState: Bundle?, passedFirstPage: Int = -1) {
        // Pages added before initPager are kept, not refilled.
        if (pages.isEmpty()) fillPager()
        val saved = savedInstanceState?.getInt(KEY_PAGE, -1) ?: -1
        // The index is clamped to the pages, e.g. a saved 3 with two pages gives 1; with no pages
        // the range is 0..0, so it gives 0.
        pageIndex = (if (saved > -1) saved else if (passedFirstPage > -1) passedFirstPage else startPage)
            .coerceIn(0, (getCount() - 1).coerceAtLeast(0))
        pager.adapter = createAdapter()
        pager.addOnPageChangeListener(this)
        // This second listener reports onPageIdle with the current item once a scroll has stopped.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) onPageIdle(pager.currentItem)
            }
        })
        pager.setCurrentItem(pageIndex, false)
        updateTabs()
        // isLoaded is set last, so a removePage before this point does not notify an adapter still
        // being set up.
        isLoaded = true
    }

    /** Shows the tabs when there is more than one page, or always when [shouldShowTabs]. */
    fun updateTabs() {
        val tabs = tabLayout ?: return
        // With one page, tabs show only when shouldShowTabs is true, and never unless hasTabs is.
        isTabsVisible = hasTabs() && (getCount() > 1 || shouldShowTabs())
        tabs.visibility = if (isTabsVisible) android.view.View.VISIBLE else android.view.View.GONE
        tabs.tabMode = getTabMode()
        tabs.setupWithViewPager(pager)
    }

    /** Refills the pages when [reset], then shows the current one again. */
    fun updatePages(reset: Boolean, smoothScroll: Boolean) {
        if (reset) {
            pages.clear(); titles.clear(); titleIds.clear(); iconIds.clear(); contentDescriptions.clear()
            fillPager()
        }
        // Before initPager has made the adapter (a page refilled while it fills), initPager shows the pages itself.
        if (pager.adapter == null) return
        getAdapter().notifyDataSetChanged()
        // A refill can shrink the pages, e.g. pageIndex 4 with three pages becomes 2.
        pageIndex = pageIndex.coerceIn(0, (getCount() - 1).coerceAtLeast(0))
        pager.setCurrentItem(pageIndex, smoothScroll)
        updateTabs()
    }

    /**
     * reloadPages and onRefresh do the same thing: a full refill without animation.
     */
    fun refresh() = updatePages(true, false)

    fun reloadPages() = refresh()

    fun onRefresh() = refresh()

    fun setCurrentItem(position: Int, smoothScroll: Boolean) {
        pager.setCurrentItem(position, smoothScroll)
    }

    /**
     * selectPage animates the move; showPage does not, and ignores a page that is not in the list.
     */
    fun selectPage(page: Int) = setCurrentItem(page, true)

    fun showPage(page: PagerPage) {
        val i = indexOfPage(page)
        if (i > -1) setCurrentItem(i, false)
    }

    /** Tells the selected page it is shown and the others that they are not. */
    fun onStartPager() {
        // Only the fragment at pageIndex gets true; positions without a registered fragment are
        // skipped.
        fragments.forEach { position, fragment ->
            @Suppress("DEPRECATION")
            fragment.userVisibleHint = position == pageIndex
        }
    }

    fun onResume() {
        // Before initPager there are no pages to mark.
        if (isLoaded) onStartPager()
    }

    fun onPageChanged(position: Int) {}

    fun onPageIdle(position: Int) {}

    override fun onPageSelected(position: Int) {
        // pageIndex is stored first so that onStartPager marks the new page before it is told it
        // is shown.
        pageIndex = position
        onStartPager()
        fragments[position]?.onShown()
        onPageChanged(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    /** Back is handled when the current page can go back. */
    fun canHandleBack(): Boolean = fragments[pageIndex]?.canGoBack() == true

    /**
     * True when no fragment is registered there, since null is not false.
     */
    fun shouldShowToolbar(): Boolean = fragments[pageIndex]?.shouldShowToolbar() != false

    fun saveState(outState: Bundle) {
        // initPager reads this back from the saved state when the screen is recreated.
        outState.putInt(KEY_PAGE, pageIndex)
    }

    companion object {
        const val KEY_PAGE = "pagerPageIndex"
    }
}
