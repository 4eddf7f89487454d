package com.dorderio.app.fragments.editor

import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.PagerActivity
import com.dorderio.core.base.putInt
import com.dorderio.core.util.toAnalyticsName
import kotlin.math.max

abstract class PersistentPagerActivity : PagerActivity() {
    private var firstPage = 0
    private var requestedPage = defaultPage
    override val startPage get() = firstPage

    /** The tab last selected in this pager, else the larger of the requested and the start page */
    override var pendingPage: Int
        get() = userPrefs().getInt("prefsKeyLastTabFor_${getPagerName()}", max(requestedPage, startPage))
        set(page) {
            requestedPage = page
        }

    abstract fun getPagerName(): String

    override fun onPageSelected(position: Int) {
        // Reselecting the current tab is not tracked; only real switches are.
        if (position != selectedPage)
            Analytics.track("Switched ${getPagerName()} tab", mapOf("tab" to pages[position].name.toAnalyticsName()))
        super.onPageSelected(position)
        // Keyed by pager name, so each pager keeps its own last tab, which pendingPage reads back.
        userPrefs().putInt("prefsKeyLastTabFor_${getPagerName()}", position)
    }
}
