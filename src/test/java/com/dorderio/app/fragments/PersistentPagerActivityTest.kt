/*
 * Checks that a PersistentPagerActivity reopens on the tab last selected. It uses TwoTabsActivity,
 * which has two pages under the pager name twoTabs.
 */
package com.dorderio.app.fragments

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.PersistentPagerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

class TwoTabsActivity : PersistentPagerActivity() {
    override fun getPagerName() = "twoTabs"
    override fun fillPager() {
        addPage(Screen.TEMPLATES, "One")
        addPage(Screen.BLANK, "Two")
    }
}

@RunWith(RobolectricTestRunner::class)
class PersistentPagerActivityTest {
    @Test
    fun thePagerOpensOnTheTabLastSelected() {
        val first = Robolectric.buildActivity(TwoTabsActivity::class.java).setup().get()
        // The first launch opens on page 1. Moving to page 0 should be remembered for the next
        // activity with the same pager name.
        assertEquals(1, first.selectedPage)
        first.viewPager.currentItem = 0

        val second = Robolectric.buildActivity(TwoTabsActivity::class.java).setup().get()
        assertEquals(0, second.selectedPage)
    }
}
