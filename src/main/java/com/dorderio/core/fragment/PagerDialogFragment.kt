/*
 * Hosts a ViewPager of pages inside a dialog and delegates most paging work to the
 * ActivityFragmentHost defaults, which use the page, title, icon and fragment collections held
 * here. onCreateView builds the pager and then colours the root view and the pager's edge effect
 * with the same background. selectPage and showPage calls made before isReady is true are stored.
 * onResume replays them after the pager's next global layout, and a stored position wins over a
 * stored page. The dialog window fills the screen width and wraps its content in height.
 */
package com.dorderio.core.fragment

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.ActivityFragmentHost
import com.dorderio.core.base.PagerPage
import com.dorderio.core.base.backgroundColor
import com.dorderio.core.util.LazyViewById
import com.dorderio.core.util.isReady
import com.dorderio.core.util.onGlobalLayout
import com.dorderio.core.util.setEdgeEffectColor
import com.google.android.material.tabs.TabLayout
import com.dorderio.core.R

abstract class PagerDialogFragment : DialogScreenFragment(), ActivityFragmentHost {

    /**
     * Fixed to null, so the host code in this dialog never sees an activity toolbar.
     */
    final override val toolbar: ToolbarActivity? = null

    override var startPage = 0

    final override var pageIndex = 0

    final override var isLoaded: Boolean = false

    final override var isTabsFixed: Boolean = false

    final override var isSwipeEnabled: Boolean = false

    final override var isTabsVisible: Boolean = false

    override fun reloadPages() = refresh()

    override val pager by LazyViewById<ViewPager>(this, R.id.vp)

    /**
     * Declared nullable and used with ?. in onCreateView, so a layout without the tab id does not
     * break this class.
     */
    override val tabLayout by LazyViewById<TabLayout?>(this, R.id.tl, true)

    final override val fragments = SparseArray<ScreenFragment>()

    final override val pages = mutableListOf<PagerPage>()

    final override val titles = mutableListOf<String>()

    final override val titleIds = mutableListOf<Int>()

    final override val iconIds = mutableListOf<Int>()

    final override val contentDescriptions = mutableListOf<String>()

    /**
     * The !! throws a NullPointerException if this is called before the pager has been given an
     * adapter.
     */
    override fun getAdapter(): PagerAdapter = pager.adapter!!

    final override val screenType = DialogScreenFragment.Type.NATIVE

    // Page requested before the fragment was ready, shown once the pager is laid out
    private var pendingPage: PagerPage? = null

    // Position requested before the fragment was ready, takes precedence over pendingPage
    private var pendingPosition = -1

    override fun getLayoutResId() = R.layout.fragment_wrap_content_pager

    override fun createTabLayout(): TabLayout? = null

    override fun createAdapter(): PagerAdapter = PagesAdapter(this)

    final override fun asFragment() = this

    override fun getCount() = pages.size

    /**
     * initPager must run before the colouring lines. The same colour is applied to the edge effect
     * so the overscroll glow matches the dialog background.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        initPager(savedInstanceState)
        val color = backgroundColor()
        view?.setBackgroundColor(color)
        pager.setEdgeEffectColor(color)
        tabLayout?.elevation = 0f
    }

    // The first page is always taken from the arguments
    final override fun initPager(savedInstanceState: Bundle?, passedFirstPage: Int) =
        super<ActivityFragmentHost>.initPager(savedInstanceState, arguments?.getInt("first_page", -1) ?: -1)

    /**
     * These overrides forward to the ActivityFragmentHost implementation and are final, so
     * subclasses cannot change how pages are registered or looked up.
     */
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

    /**
     * Recomputes the layout after a configuration change such as a rotation, because the pager's
     * sizing may no longer fit.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    /**
     * The host's onResume runs only when not paused. If selectPage(2) was called before the
     * fragment was ready, pendingPosition is 2, and after layout setCurrentItem(2, false) jumps
     * there without animation and resets the field to -1. When both values are set, only the
     * position is applied and pendingPage stays stored.
     */
    override fun onResume() {
        super<DialogScreenFragment>.onResume()

        if (!paused)
            super<ActivityFragmentHost>.onResume()

        if (!paused && (pendingPosition > -1 || pendingPage != null)) {
            // The work waits for the pager's next global layout pass so the selection is applied
            // to a laid-out pager.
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
     * Makes the window full width and wrap-content in height, which matches the wrap-content pager
     * layout returned by getLayoutResId.
     */
    override fun setDialogLayout(d: Dialog) {
        d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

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
     * Returns 1; onUserVisibleHintChanged in PagerScreenFragment compares a parent host's mode
     * against 0.
     */
    override fun getMode() = 1

    /**
     * The idle, scroll and scroll-state callbacks are left empty here; only onPageSelected reaches
     * the host logic.
     */
    override fun onPageIdle(position: Int) {}

    override fun onPageSelected(position: Int) = super<ActivityFragmentHost>.onPageSelected(position)

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
