/*
 * Robolectric tests for the core screen framework: pager, recycler, container, search and drawer
 * activities and fragments. Small subclasses at the top supply layouts and items. TestScreen maps
 * each enum value to a new fragment, so ContainerActivity can build a screen from the EXTRA_SCREEN
 * intent extra. The tests run the main looper by hand with idle() and lay out RecyclerViews at a
 * fixed size to read their rows. controller.recreate() is used to check that selected pages,
 * scroll positions and queries survive a configuration change.
 */
package com.dorderio.core

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.activity.PagerActivity
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.activity.SearchContainerActivity
import com.dorderio.core.base.ScreenType
import com.dorderio.core.base.CoreConfig
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.SearchListener
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A page that can go back a step when it holds a child in its back stack. */
class TestPage : ScreenFragment() {
    override fun getLayoutResId() = R.layout.item_empty
}

/**
 * currentItems keeps only the entries of shown that contain searchQuery as a substring. When shown
 * is null it yields null, and the list then shows its empty row (see the container test below).
 */
class TestList : RecyclerScreenFragment<String>(), SearchListener {
    var shown: List<String>? = listOf("a", "b", "c")
    override var searchQuery = ""
    override val currentItems get() = shown?.filter { it.contains(searchQuery) }
    override fun getItemLayout(viewType: Int) = android.R.layout.simple_list_item_1
    /**
     * Rows of emptyViewType get EmptyViewHolder, and every other row writes its item into the
     * single TextView of simple_list_item_1.
     */
    override fun createViewHolder(v: View, viewType: Int): ViewHolder =
        if (viewType == emptyViewType) EmptyViewHolder(v)
        else object : ViewHolder(v) {
            override fun bind(position: Int, item: String) {
                (itemView as TextView).text = item
            }
        }
}

class TestPagerScreen : PagerScreenFragment() {
    override fun fillPager() {
        addPage(TestScreen.PAGE, "One")
        addPage(TestScreen.LIST, "Two")
    }
}

enum class TestScreen : ScreenType {
    PAGE, LIST, PAGER;

    override val title get() = android.R.string.untitled

    override fun create(): Fragment = when (this) {
        PAGE -> TestPage()
        LIST -> TestList()
        PAGER -> TestPagerScreen()
    }
}

class TestPagerActivity : PagerActivity() {
    override fun hasTabLayout() = true
    override fun fillPager() {
        addPageByTitle(TestScreen.PAGE, "One")
        addPageByTitle(TestScreen.LIST, "Two")
        // Inserting "Three" at position 1 gives the tab order One, Three, Two that the first test
        // expects.
        addPageByTitle(TestScreen.PAGE, "Three", position = 1)
    }
}

/**
 * pendingItems blocks on gate before it returns pending, so a test can hold the pending load until
 * it counts the latch down. The default latch of zero returns at once.
 */
class TestRecyclerActivity : RecyclerActivity<String>() {
    var shown: List<String>? = null
    override val currentItems get() = shown
    var pending: List<String>? = null
    var gate = CountDownLatch(0)
    var initialRefresh = true
    /**
     * initialRefresh lets a test switch off the startup refresh through
     * doInitialRefreshFromNetwork.
     */
    override val doInitialRefreshFromNetwork get() = initialRefresh
    override val pendingItems get() = pending.also { gate.await() }
    override fun getItemLayout(viewType: Int) = android.R.layout.simple_list_item_1
    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<String> = object : ViewHolder(v) {
        override fun bind(position: Int, item: String) {
            (itemView as TextView).text = item
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class CoreScreensTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Starts a ContainerActivity subclass whose content fragment is the screen named in the
     * EXTRA_SCREEN extra, and runs it through setup().
     */
    private fun <A : ContainerActivity> container(cls: Class<A>, screen: TestScreen) =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra(ContainerActivity.EXTRA_SCREEN, screen)).setup()

    /**
     * Measures and lays out the list at 480 by 800 pixels so its child views exist, then reads the
     * text of each row. Only rows that fit in that height are returned.
     */
    private fun RecyclerView.texts(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
        return (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun pagerActivityShowsTabbedPagesOnTheRequestedPageAndKeepsItAcrossRecreation() {
        // first_page 2 asks the pager to open on the third tab, which after the insertion is the
        // TestList page.
        val intent = Intent(app, TestPagerActivity::class.java).putExtra("first_page", 2)
        val controller = Robolectric.buildActivity(TestPagerActivity::class.java, intent).setup()
        val activity = controller.get()
        val tabs = activity.findViewById<TabLayout>(R.id.tl)
        assertEquals(listOf("One", "Three", "Two"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(2, activity.viewPager.currentItem)
        assertTrue(activity.fragments[2] is TestList)

        // Selecting page 1 has to update selectedPage, and that page is then expected to survive
        // recreate().
        activity.viewPager.currentItem = 1
        assertEquals(1, activity.selectedPage)
        controller.recreate()
        assertEquals(1, controller.get().viewPager.currentItem)
    }

    @Test
    fun backIsHandledByTheCurrentPageBeforeTheActivityCloses() {
        val activity = Robolectric.buildActivity(TestPagerActivity::class.java).setup().get()
        val page = activity.fragments[activity.selectedPage]
        // A child transaction on the back stack gives the current page something to pop, so the
        // first back press is taken by the page and not by the activity.
        page.childFragmentManager.beginTransaction().add(TestPage(), "child").addToBackStack(null).commit()
        idle()
        assertTrue(activity.canHandleBack())
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertFalse(activity.isFinishing)
        assertFalse(activity.canHandleBack())
        // With the child popped nothing is left to handle back, so this press finishes the
        // activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recyclerActivityShowsTheEmptyStateThenTheItemsAfterPullToRefresh() {
        val activity = Robolectric.buildActivity(TestRecyclerActivity::class.java).setup().get()
        // shown is null at start, so the list holds only the single "No results" row.
        assertEquals(listOf("No results"), activity.recyclerView.texts())

        activity.shown = listOf("x", "y")
        activity.onRefresh()
        assertEquals(listOf("x", "y"), activity.recyclerView.texts())
        assertFalse(activity.swipeRefreshLayout!!.isRefreshing)
        activity.remove("x")
        assertEquals(listOf("y"), activity.items)
    }

    @Test
    fun pendingItemsLoadInTheBackgroundAndReplaceTheShownOnesAfterOneScrollToTheSelectedItem() {
        val cleared = mutableListOf<Recycler<*>>()
        // The handler records each Recycler it receives. The finally block sets it back to null so
        // the handler does not leak into other tests.
        CoreConfig.recyclerHandler = CoreConfig.RecyclerHandler { cleared += it }
        try {
            val controller = Robolectric.buildActivity(TestRecyclerActivity::class.java)
            var activity = controller.get()
            // texts() is called only for its layout pass, so the position read afterwards matches
            // the current scroll.
            fun firstShown() = activity.recyclerView.texts().let { (activity.recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() }
            fun awaitPending() {
                activity.gate.countDown()
                val end = System.currentTimeMillis() + 10_000
                // Polls for up to ten seconds, idling the main looper between sleeps so the result
                // of the background load can be delivered.
                while (activity.items != activity.pending && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
                assertEquals(activity.pending, activity.items)
            }
            // Supplies 100 cached rows, 100 pending rows and a closed gate, so the pending load
            // cannot finish before the first checks run.
            fun TestRecyclerActivity.fill() {
                shown = (0 until 100).map { "c$it" }
                pending = (0 until 100).map { "p$it" }
                gate = CountDownLatch(1)
            }
            activity.fill()
            // selectedPosition is set before setup(), so the first layout is expected to scroll
            // row 20 to the top.
            activity.selectedPosition = 20
            controller.setup()
            assertEquals(20, firstShown())
            assertEquals("c20", activity.items[20])
            awaitPending()
            // After the load, the handler has been called with this activity and with no other
            // Recycler.
            assertEquals(listOf<Recycler<*>>(activity), cleared.distinct())

            // Scrolling to the top before the refresh means the reloaded list is expected to start
            // at row 0.
            activity.scrollToTop()
            activity.onRefresh()
            assertEquals(0, firstShown())
            awaitPending()

            // Without an initial refresh, the list shows its cached items at once.
            val second = Robolectric.buildActivity(TestRecyclerActivity::class.java)
            activity = second.get().apply { fill(); initialRefresh = false }
            second.setup()
            assertEquals("c0", activity.recyclerView.texts().first())
            awaitPending()
        } finally {
            CoreConfig.recyclerHandler = null
        }
    }

    @Test
    fun recyclerScreenInAContainerLoadsItsItemsWhenResumed() {
        // The resumed container shows the three items from shown at once. Once shown becomes null,
        // refresh() replaces them with the empty row.
        val activity = container(ContainerActivity::class.java, TestScreen.LIST).get()
        val list = activity.contentFragment() as TestList
        assertEquals(listOf("a", "b", "c"), list.recyclerView.texts())
        list.shown = null
        list.refresh()
        assertEquals(listOf("No results"), list.recyclerView.texts())
    }

    @Test
    fun pagerScreenSelectsAPageAndSavesIt() {
        val controller = container(ContainerActivity::class.java, TestScreen.PAGER)
        val pager = controller.get().contentFragment() as TestPagerScreen
        assertEquals(2, pager.pager.adapter!!.count)
        pager.selectPage(1)
        assertEquals(1, pager.pageIndex)
        // recreate() builds a new fragment, so the restored one is looked up again and the looper
        // is idled before its pager is read.
        controller.recreate()
        val restored = controller.get().contentFragment() as TestPagerScreen
        idle()
        assertEquals(1, restored.pager.currentItem)
    }

    @Test
    fun searchContainerPassesTheQueryToItsScreenAndKeepsIt() {
        val controller = container(SearchContainerActivity::class.java, TestScreen.LIST)
        val activity = controller.get()
        // The submitted query reaches the content fragment through SearchListener, and refresh()
        // applies it: only "b" contains "b".
        activity.onQueryTextSubmit("b")
        val list = activity.contentFragment() as TestList
        assertEquals("b", list.searchQuery)
        list.refresh()
        assertEquals(listOf("b"), list.recyclerView.texts())

        controller.recreate()
        idle()
        assertEquals("b", controller.get().query)
    }

    @Test
    fun drawerActivityClosesAnOpenDrawerOnBack() {
        val activity = container(DrawerActivity::class.java, TestScreen.PAGE).get()
        // The drawer is opened without animation so it is open at once. The back press must close
        // it and leave the activity running.
        activity.drawerLayout.openDrawer(GravityCompat.START, false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
    }
}
