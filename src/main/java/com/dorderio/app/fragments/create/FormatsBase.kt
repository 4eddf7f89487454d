package com.dorderio.app.fragments.create

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import com.dorderio.app.Screen
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.unregisterEvents
import com.dorderio.core.base.ActivityFragmentHost
import com.dorderio.core.base.Pager
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.ScreenPagerAdapter
import com.dorderio.core.util.SearchListener
import com.fluer.app.R
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.internal.GeneratedComponentManagerHolder
import java.lang.ref.WeakReference

/**
 * A pager screen whose tabs each get their own layout, filled by [customizeTab], and whose pages get
 * their arguments from [onBindPage]. Inside another such pager ([pagerScreen]) it is one of its pages.
 */
abstract class FormatsBase : PagerScreenFragment(), SearchListener {

    open val tabWidth: Int get() = -1
    open val customTabs: Boolean get() = false
    open val smoothScroll: Boolean get() = false
    open val hasDivider: Boolean get() = true
    open val offscreenPageLimit: Int get() = 1
    open val tabScrollDelay: Long get() = 0L
    open val keepPageFragments: Boolean get() = false

    override val layoutId: Int get() = R.layout.fragment_formats
    override fun getLayoutResId() = layoutId
    override fun hasTabs() = true

    /** Tab layouts and test keys of the pages, in page order. */
    private val tabLayouts = mutableListOf<Int>()
    private val tabTags = mutableListOf<String?>()

    /** Titles the tabs show, by position, as [customizeTab] made them. */
    val tabNames = HashMap<Int, String>()
    val ref: WeakReference<FormatsBase> get() = WeakReference(this)

    /** The pager screen this one is a page of, if any. */
    val pagerScreen: FormatsBase? get() = parentFragment as? FormatsBase
    val currentPage: Int get() = pageIndex
    val positionInParent: Int
        get() = pagerScreen?.fragments?.let { pages -> pages.indexOfValue(this).let { if (it < 0) -1 else pages.keyAt(it) } } ?: -1

    val pageFragments get() = fragments
    val tabsFixed get() = isTabsFixed
    val swipeEnabled get() = isSwipeEnabled
    val loaded get() = isLoaded
    val isVisibleToUser get() = userVisible && isResumed

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hilt generates no injector for this build: the application's component injects the fields.
        if (this is Formats)
            ((context.applicationContext as GeneratedComponentManagerHolder).generatedComponent() as FormatsInjector).injectFormats(this)
    }

    fun addPage(page: Screen, title: String, layoutId: Int = 0, fragmentTag: String? = null, position: Int = -1) {
        addPage(page, title, 0, layoutId, null, position)
        val at = if (position < 0) tabLayouts.size else position
        tabLayouts.add(at, layoutId)
        tabTags.add(at, fragmentTag)
    }

    /** Rebuilds the pages; the first page is selected again when [resetSelectedPage]. */
    open fun recreatePages(ignoreSavedState: Boolean, resetSelectedPage: Boolean = false) {
        tabLayouts.clear()
        tabTags.clear()
        tabNames.clear()
        if (resetSelectedPage)
            pageIndex = startPage
        updatePages(true, false)
        if (resetSelectedPage || ignoreSavedState)
            setCurrentItem(startPage.coerceIn(0, (getCount() - 1).coerceAtLeast(0)), false)
        customizeTabs()
    }

    open fun refreshAll() = refresh()

    open fun customizeTab(position: Int, view: View, tabView: View, callback: (Pager, View) -> Unit) = callback(this, view)

    /** Called when the fragment of page [position] is made, to pass it what it shows. */
    open fun onBindPage(position: Int, page: ActivityFragmentHost, pageFragment: ScreenFragment) {}

    open fun onReady(savedInstanceState: Bundle?) {}

    open fun onUserVisibleChanged(isVisibleToUser: Boolean) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEvents(this)
    }

    override fun onDestroy() {
        unregisterEvents(this)
        super.onDestroy()
    }

    override fun onVisibilityChanged(isVisibleToUser: Boolean) = onUserVisibleChanged(isVisibleToUser)

    override fun createAdapter() = object : ScreenPagerAdapter(this) {
        // Pages of one screen (a page of formats per campaign) are told apart by their titles.
        override fun getItemId(position: Int) = "${pages[position]}${titles.getOrNull(position)}".hashCode().toLong()
        override fun getItem(position: Int) = super.getItem(position).also { if (it is ScreenFragment) onBindPage(position, this@FormatsBase, it) }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        pager.offscreenPageLimit = offscreenPageLimit
        customizeTabs()
    }

    override fun onContentCreated(savedInstanceState: Bundle?) = onReady(savedInstanceState)

    /** A page without its view (a neighbour being attached again) keeps [page] until its view exists. */
    override fun selectPage(page: Int) {
        if (isLoaded && view != null && page in 0 until getCount()) setCurrentItem(page, smoothScroll) else super.selectPage(page)
    }

    private fun customizeTabs() {
        val tabs = tabLayout ?: return
        if (!customTabs) return
        for (i in 0 until tabs.tabCount) {
            val layout = tabLayouts.getOrNull(i)?.takeIf { it != 0 } ?: continue
            val tab = tabs.getTabAt(i) ?: continue
            val view = LayoutInflater.from(tabs.context).inflate(layout, tabs, false)
            tab.view.contentDescription = tabTags.getOrNull(i)
            customizeTab(i, view, tab.view) { _, v -> if (tab.position == i) tab.customView = v }
        }
    }

    fun showSnackbar(@StringRes message: Int, duration: Int, actionColor: Int, @StringRes action: Int) {
        val root = view ?: return
        Snackbar.make(root, message, duration).setActionTextColor(actionColor).setAction(action) {}.show()
    }

    fun saveSearchState(outState: Bundle) = outState.putString(KEY_SEARCH_QUERY, searchQuery)

    fun restoreSearchState(args: Bundle, savedInstanceState: Bundle?) {
        searchQuery = savedInstanceState?.getString(KEY_SEARCH_QUERY) ?: args.getString(KEY_SEARCH_QUERY) ?: searchQuery
    }

    /** Injects the repositories of a formats screen (see DorderioAppComponent). */
    interface FormatsInjector {
        fun injectFormats(formats: Formats)
    }

    companion object {
        const val KEY_SEARCH_QUERY = "search_query"
    }
}
