/*
 * Robolectric tests for inspector and dialog widgets. They cover font and line-spacing pickers,
 * colour history, divider height, bottom sheet sizing and callbacks, tab bar theme defaults, the
 * dialog title icon, free-text typeface lookup and spinner events. `show` attaches a view, lays it
 * out at a fixed 480×1600 px and drains the main looper, so RecyclerView rows exist when `row`
 * fetches them. The `text` and `checked` helpers then read a row's font label and checkmark.
 */
package com.pspdfkit.internal.ui

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.R
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.ui.dialog.signatures.StatefulSpinner
import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView
import com.pspdfkit.internal.ui.dialog.utils.DialogTitleViewStyle_CheckAsCloseIcon
import com.pspdfkit.internal.ui.fonts.SystemFontManager
import com.pspdfkit.internal.ui.fonts.resolveTypefaceForAnnotation
import com.pspdfkit.internal.ui.inspector.InspectorViewDivider
import com.pspdfkit.internal.ui.inspector.color.ColorHistory
import com.pspdfkit.internal.ui.tabs.PdfTabBarThemeConfiguration
import com.pspdfkit.internal.views.inspector.bottomsheet.BottomSheetContentViewInterface
import com.pspdfkit.internal.views.inspector.bottomsheet.BottomSheetLayout
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.ContentEditingLineSpacingPickerView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InspectorTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val activity: Activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Measuring and laying out by hand binds view holders without waiting for a real frame; idling
     * then runs any work the views posted.
     */
    private fun show(view: View): View {
        activity.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 1600)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    /**
     * `row` throws if the position has no view holder, so callers must scroll there first, as the
     * scrolled line-spacing test does.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text() = findViewById<TextView>(R.id.pspdf__font_view)
    /**
     * A row counts as checked only when its checkmark is `VISIBLE`; `INVISIBLE` and `GONE` both
     * read as unchecked.
     */
    private fun View.checked() = findViewById<View>(R.id.pspdf__font_checkmark).visibility == View.VISIBLE

    @Test
    fun fontListPicksAFontAndMovesTheCheckmark() {
        val picked = mutableListOf<Font>()
        val sans = Font("Sans", Typeface.SANS_SERIF)
        val serif = Font("Serif", Typeface.SERIF)
        // A font with a null typeface is expected to be labelled "(missing)" and its row disabled.
        val missing = Font("Missing", null)
        // With no selected font passed, the first row is expected to start checked.
        val view = FontPickerInspectorView(activity, listOf(sans, serif, missing), null, { picked += it })
        val list = (show(view) as FontPickerInspectorView).recyclerView
        assertTrue(list.row(0).checked())
        assertEquals("Missing (missing)", list.row(2).text().text.toString())
        assertFalse(list.row(2).isEnabled)

        list.row(1).performClick()
        // Clicking the disabled row adds nothing, so only the serif pick is recorded.
        list.row(2).performClick()
        assertEquals(listOf(serif), picked)
        assertFalse(list.row(0).checked())
        assertTrue(list.row(1).checked())
    }

    @Test
    fun contentEditingFontListShowsPicturesAndDropsAMissingSelectedFont() {
        val missing = Font("Gone", null)
        // This font is drawn from a drawable resource, so its row is expected to hide the text and
        // show the image.
        val internal = InternalFont("Logo", R.drawable.pspdf__ic_done)
        // The trailing `true` is the content-editing variant, which lists the missing selected
        // font by its plain name.
        val view = FontPickerInspectorView(activity, listOf(missing, internal), missing, FontPickerInspectorView.FontPickerListener {}, true)
        val list = (show(view) as FontPickerInspectorView).recyclerView
        assertEquals("Gone", list.row(0).text().text.toString())
        assertEquals(View.GONE, list.row(1).text().visibility)
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.pspdf__fontname_image).visibility)

        // Once another font is picked, the missing selected font's row is removed, leaving one
        // item.
        list.row(1).performClick()
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun lineSpacingListShowsAnUnsupportedValueFirstUntilAnotherIsPicked() {
        val picked = mutableListOf<Float>()
        // 1.333 is not among the choices, so it is expected as an extra first row, disabled and
        // checked, shown as "1.33". The supported values follow without trailing zeros: "1",
        // "1.5", "2".
        val view = ContentEditingLineSpacingPickerView(activity, listOf(1f, 1.5f, 2f), 1.333f) { picked += it }
        val list = (show(view) as ContentEditingLineSpacingPickerView).recyclerView
        assertEquals(listOf("1.33", "1", "1.5", "2"), (0 until 4).map { list.row(it).text().text.toString() })
        assertTrue(list.row(0).checked())
        assertFalse(list.row(0).isEnabled)

        // Row 2 holds 1.5 because row 0 is the extra value; after the pick the extra row is gone,
        // so 4 rows become 3.
        list.row(2).performClick()
        assertEquals(listOf(1.5f), picked)
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun lineSpacingListDropsAnUnsupportedValueScrolledOutOfView() {
        // 100 choices plus the extra 1.333 row give 101 rows, at positions 0 to 100.
        val view = ContentEditingLineSpacingPickerView(activity, (1..100).map { it.toFloat() }, 1.333f) {}
        val list = (show(view) as ContentEditingLineSpacingPickerView).recyclerView
        // Scrolling alone binds nothing here, so each scroll is followed by a manual measure and
        // layout.
        fun scrollTo(position: Int) {
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 1600)
        }
        scrollTo(100)
        // Picking value 100 while the extra row is off screen still drops it: 101 rows become 100,
        // and row 0 then reads "1", unchecked.
        list.row(100).performClick()
        assertEquals(100, list.adapter!!.itemCount)
        scrollTo(0)
        assertEquals("1", list.row(0).text().text.toString())
        assertFalse(list.row(0).checked())
    }

    @Test
    fun colorHistoryKeepsEighteenOpaqueColorsNewestFirst() {
        // Trace: adding reds 1 to 20 keeps the newest 18, which are 20 down to 3. Re-adding 5
        // moves it to the front without duplicating it, giving 5, 20, 19 … 6, 4, 3. Transparent is
        // not stored.
        val history = ColorHistory(app)
        (1..20).forEach { history.addColor(Color.rgb(it, 0, 0)) }
        history.addColor(Color.rgb(5, 0, 0))
        history.addColor(Color.TRANSPARENT)
        // The colours are read back through a new `ColorHistory` instance, so the history must
        // persist beyond the instance that wrote it.
        val recent = ColorHistory(app).getRecentColors()
        assertEquals(ColorHistory.MAX_HISTORY, recent.size)
        assertEquals(listOf(Color.rgb(5, 0, 0), Color.rgb(20, 0, 0), Color.rgb(19, 0, 0)), recent.take(3))
        assertEquals(Color.rgb(3, 0, 0), recent.last())
    }

    @Test
    fun dividerRowKeepsItsInflatedHeight() {
        val divider = InspectorViewDivider(activity)
        // The divider is laid out inside a vertical `LinearLayout`; both of its reported heights
        // must equal the dimension resource.
        show(LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; addView(divider) })
        val height = app.resources.getDimensionPixelSize(R.dimen.pspdf__inspector_divider_height)
        assertEquals(height, divider.getSuggestedHeight())
        assertEquals(height, divider.getPropertyInspectorMaxHeight())
    }

    /**
     * This stub content view reports fixed minimum and maximum heights to the bottom sheet.
     */
    private class Content(context: Activity, val min: Int, val max: Int) : View(context), BottomSheetContentViewInterface {
        override fun getMaximumHeight() = max
        override fun getMinimumHeight() = min
    }

    @Test
    fun bottomSheetHeightStaysBetweenItsLimitsAndReportsShowAndHide() {
        // Density turns 400 dp into pixels for the first height check.
        val density = app.resources.displayMetrics.density
        val parent = CoordinatorLayout(activity)
        val sheet = BottomSheetLayout(activity, Content(activity, 0, 10_000))
        parent.addView(sheet)
        show(parent)
        // The expected height is 400 dp, not the content's 10,000 px maximum and not the 1600 px
        // available.
        assertEquals((400 * density).toInt(), sheet.measuredHeight)

        // An `AT_MOST` 300 spec lowers the height to 300. Later, a content maximum of 20 lowers it
        // to 20, even with 1600 px allowed.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST))
        assertEquals(300, sheet.measuredHeight)
        sheet.setContentView(Content(activity, 0, 20))
        sheet.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
        assertEquals(20, sheet.measuredHeight)

        val events = mutableListOf<String>()
        sheet.setCallback(object : BottomSheetLayout.BottomSheetVisibilityListener {
            override fun onShow(bottomSheetLayout: BottomSheetLayout<*>) { events += "show" }
            override fun onHide(bottomSheetLayout: BottomSheetLayout<*>) { events += "hide" }
        })
        // The callbacks are asserted before the looper is idled, so both must fire synchronously,
        // in order, and leave the sheet `GONE`.
        sheet.show(false)
        sheet.hide(false)
        assertEquals(listOf("show", "hide"), events)
        assertEquals(View.GONE, sheet.visibility)
        // Runs work still queued from show and hide before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tabBarThemeTakesTheDefaultStyle() {
        val theme = PdfTabBarThemeConfiguration(activity)
        assertEquals(ContextCompat.getColor(app, R.color.pspdf__color), theme.backgroundColor)
        assertEquals(Color.TRANSPARENT, theme.tabColor)
        assertEquals(app.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_height), theme.tabBarHeight)
        assertEquals(app.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_item_margin_width), theme.tabBarItemMarginWidth)
    }

    @Test
    fun dialogTitleShowsACheckInsteadOfClose() {
        // The base style supplies the close icon; the wrapper is expected to swap it for the check
        // icon, which `createdFromResId` reveals.
        val close = object : DialogTitleView.DialogTitleViewStyle { override fun getCloseButtonIcon() = R.drawable.pspdf__ic_close }
        val title = DialogTitleView(activity, DialogTitleViewStyle_CheckAsCloseIcon(close))
        assertEquals(R.drawable.pspdf__ic_check, shadowOf(title.closeButton.drawable).createdFromResId)
    }

    @Test
    fun freeTextTypefaceFollowsTheAnnotationFontOrFallsBack() {
        val fonts = SystemFontManager()
        // A null name passes no annotation at all; `blockingGet` waits for the asynchronous
        // result.
        fun resolve(name: String?) = fonts.resolveTypefaceForAnnotation(
            name?.let { n -> FreeTextAnnotation(0, RectF(), "x").apply { fontName = n } }).blockingGet()
        assertSame(Typeface.SANS_SERIF, resolve(null))
        assertSame(Typeface.SERIF, resolve("serif"))
        assertSame(Typeface.SANS_SERIF, resolve("Unknown"))
        // Null and unknown names fall back to sans-serif. "serif" matches but "Serif" does not, so
        // the lookup is case-sensitive.
        assertSame(Typeface.SANS_SERIF, resolve("Serif"))
    }

    @Test
    fun spinnerReportsOpeningAndClosingOnce() {
        val events = mutableListOf<String>()
        val spinner = StatefulSpinner(activity)
        spinner.setSpinnerEventsListener(object : StatefulSpinner.OnSpinnerEventsListener {
            override fun onSpinnerOpened(spinner: AppCompatSpinner) { events += "open" }
            override fun onSpinnerClosed(spinner: AppCompatSpinner) { events += "close" }
        })
        // Regaining focus before any click reports nothing. The click opens the spinner, the first
        // focus regain reports it closed, and the second is ignored, so each event fires once.
        spinner.onWindowFocusChanged(true)
        spinner.performClick()
        spinner.onWindowFocusChanged(true)
        spinner.onWindowFocusChanged(true)
        assertEquals(listOf("open", "close"), events)
    }
}
