/*
 * Tests a set of SDK utility helpers under Robolectric, each against the shared application
 * context `app`. The helpers cover measurement labels, a decimal input filter, clipboard copy, a
 * holder that queues tasks until its object arrives, manifest flags and initialisation checks,
 * stylus detection, the localisation listener registry and free-text callout layout. Several of
 * them post work to the main thread. The waitFor helper drains the main looper until a condition
 * holds, so that work runs before the assertions. The one test that swaps global state, the
 * localisation listener, puts the old value back in a finally block.
 */
package com.pspdfkit.internal

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.text.SpannedString
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.R
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit
import com.pspdfkit.exceptions.PSPDFKitNotInitializedException
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import com.pspdfkit.internal.utilities.ClipboardUtils
import com.pspdfkit.internal.utilities.DecimalDigitsInputFilter
import com.pspdfkit.internal.utilities.LazyObjectHolder
import com.pspdfkit.internal.utilities.LocalizationListenerProvider
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.listeners.DefaultLocalizationListener
import com.pspdfkit.internal.utilities.MetaData
import com.pspdfkit.internal.utilities.PSPDFKitInitializationUtils
import com.pspdfkit.internal.utilities.input.MotionEventUtil.isStylusInput
import com.pspdfkit.internal.utilities.input.MotionEventUtil.validateMotionEvent
import com.pspdfkit.internal.utilities.measurements.Formatter
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.internal.utilities.measurements.pdfPointsToMeasurementLabelValue
import com.pspdfkit.internal.utilities.positionCallOutPoints
import com.pspdfkit.internal.utilities.rotateCallout
import com.pspdfkit.preferences.PSPDFKitPreferences
import com.pspdfkit.utils.EdgeInsets
import java.util.Locale
import io.reactivex.rxjava3.subjects.ReplaySubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PdfUtilitiesTest {
    /**
     * Robolectric's application, used as the context for the clipboard, package manager, string
     * resources and preferences in every test that needs one.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Polls the condition and returns as soon as it holds. If it never holds, it returns silently
     * after about five seconds, and the next assertion reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            // Runs every task due on the main looper, then sleeps briefly so work on other threads
            // can progress before the next check.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun measurementsFormatWithSecondaryUnitFractionsAndGeometry() {
        // One inch maps to one foot. A value of 2.25 with one decimal gives 2.3 ft, and the
        // secondary unit gives 2.25 × 12 = 27 whole inches. The unit is separated by a thin space.
        val feet = Scale(1f, Scale.UnitFrom.IN, 1f, Scale.UnitTo.FT)
        val withInches = MeasurementProperties(feet, MeasurementPrecision.ONE_DP, MeasurementMode.DISTANCE, SecondaryMeasurementUnit(Scale.UnitTo.IN, MeasurementPrecision.WHOLE))
        assertEquals("2.3\u2009ft (27\u2009in)", Formatter.format(withInches, 2.25f))
        // Eighth-inch precision switches to the feet-and-inches form: 2.5 ft becomes 2 feet 6
        // inches, written 2'-6".
        assertEquals("2'-6\"", Formatter.format(MeasurementProperties(feet, MeasurementPrecision.EIGHTHS_INCH, MeasurementMode.DISTANCE), 2.5f))

        val metres = Scale(1f, Scale.UnitFrom.IN, 1f, Scale.UnitTo.M)
        // Each side is 72 PDF points, which is one inch, and one inch is scaled to one metre. The
        // first three points are two sides long, giving 2 m. All four points enclose 1 m².
        val square = listOf(PointF(0f, 0f), PointF(72f, 0f), PointF(72f, 72f), PointF(0f, 72f))
        val distance = pdfPointsToMeasurementLabelValue(MeasurementProperties(metres, MeasurementPrecision.WHOLE, MeasurementMode.DISTANCE), square.take(3))!!
        assertEquals("2\u2009m", distance.text)
        val area = pdfPointsToMeasurementLabelValue(MeasurementProperties(metres, MeasurementPrecision.TWO_DP, MeasurementMode.AREA), square)!!
        assertEquals("1\u2009m\u00B2", area.text)
        // An area with no points yields null rather than a label.
        assertNull(pdfPointsToMeasurementLabelValue(MeasurementProperties(metres, MeasurementPrecision.WHOLE, MeasurementMode.AREA), emptyList()))
    }

    @Test
    fun decimalDigitsFilterLimitsDecimalsAndRange() {
        // Allows at most two decimals and values from 0 to 100.
        val filter = DecimalDigitsInputFilter(2, 0f, 100f)
        // Following the InputFilter contract, null keeps the typed text and "" drops it. Typing 5
        // after "12.3" gives two decimals and is kept. After "12.34" it would be a third decimal.
        // "999" exceeds 100, and a second dot is refused.
        assertNull(filter.filter("5", 0, 1, SpannedString("12.3"), 4, 4))
        assertEquals("", filter.filter("5", 0, 1, SpannedString("12.34"), 5, 5))
        assertEquals("", filter.filter("9", 0, 1, SpannedString("99"), 2, 2))
        assertEquals("", filter.filter(".", 0, 1, SpannedString("1.5"), 3, 3))
    }

    @Test
    fun clipboardCopyShowsToast() {
        // The copy reports success, puts the text into the primary clip and shows the given string
        // resource as a toast.
        assertTrue(ClipboardUtils.setClipboardText("hello", "label", app, R.string.pspdf__cancel))
        assertEquals("hello", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals(app.getString(R.string.pspdf__cancel), ShadowToast.getTextOfLatestToast())
        // Empty text is refused and reports false; the other parameters keep their defaults.
        assertFalse(ClipboardUtils.setClipboardText("", context = app))
    }

    /**
     * Tasks passed to execute before notifyObjectInitialized are held back and then run in the
     * order they were queued.
     */
    @Test
    fun lazyObjectHolderRunsQueuedTasksInOrderAlsoAfterFinish() {
        val holder = LazyObjectHolder<String>()
        val seen = mutableListOf<String>()
        holder.execute { seen.add("1$it") }
        holder.execute { seen.add("2$it") }
        assertTrue(seen.isEmpty())
        // Tasks subscribe on the holder's own thread; the order holds for tasks queued before the object arrives.
        val subject = LazyObjectHolder::class.java.getDeclaredField("tasksSubject").apply { isAccessible = true }.get(holder)
        // Reads the private tasksSubject and its observer count by reflection. Notifying only once
        // both queued tasks have subscribed keeps the order check from racing their subscription.
        val observers = ReplaySubject::class.java.getDeclaredMethod("observerCount").apply { isAccessible = true }
        waitFor { observers.invoke(subject) == 2 }
        holder.notifyObjectInitialized("a")
        waitFor { seen.size == 2 }
        assertEquals(listOf("1a", "2a"), seen)
        holder.execute { seen.add("3$it") }
        // Once the object is known, a new task runs at once, with no waiting needed before the
        // assertion.
        assertEquals("3a", seen.last())

        // After finish, the holder queues again. The task added next waits for the new object "b",
        // and getAsync then returns "b".
        holder.finish()
        holder.execute { seen.add("4$it") }
        holder.notifyObjectInitialized("b")
        waitFor { seen.size == 4 }
        assertEquals("4b", seen.last())
        assertEquals("b", holder.getAsync().blockingGet())
    }

    @Test
    fun manifestFlagsAndAutoInitialisationKeepTheLicenceCheck() {
        val metaData = Bundle().apply {
            putString("youtube_api_key", "key-1")
            putBoolean("pspdfkit_force_use_legacy_signing_feature", true)
            putBoolean("pspdfkit_automatic_initialize", false)
        }
        // Replaces the manifest metadata of the test package, which MetaData and the
        // initialisation utilities read from.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = metaData
        val flags = MetaData()
        // The flag stays false until initializeForceLegacySignaturesFlag reads it from the
        // manifest.
        assertFalse(flags.getForceLegacySignaturesFlag())
        flags.initializeForceLegacySignaturesFlag(app)
        assertTrue(flags.getForceLegacySignaturesFlag())
        assertEquals("key-1", flags.getYouTubeApiKey(app))

        // With automatic initialisation turned off in the manifest, checkInitialization throws
        // PSPDFKitNotInitializedException.
        assertFalse(PSPDFKitInitializationUtils.isAutoInitializeEnabled(app))
        assertThrows(PSPDFKitNotInitializedException::class.java) { PSPDFKitInitializationUtils.checkInitialization(app) }
    }

    @Test
    fun stylusFilterAcceptsTouchWithoutStylusAndDetectsStylusEvents() {
        // Set before PSPDFKitPreferences.get so the application context is available to the
        // preferences.
        ApplicationContextProvider.applicationContext = app
        val preferences = PSPDFKitPreferences.get(app)
        preferences.setUseStylusForAnnotating(true)
        val properties = MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_STYLUS }
        val coords = MotionEvent.PointerCoords()
        // The long form of obtain takes pointer properties, so the stylus tool type can be set.
        // The short form on the next line sets no tool type.
        val stylus = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, arrayOf(properties), arrayOf(coords), 0, 0, 1f, 1f, 0, 0, 0, 0)
        val finger = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0)
        assertTrue(stylus.isStylusInput())
        assertFalse(finger.isStylusInput())
        // With stylus-only annotating turned on, a non-stylus touch is still accepted by
        // validateMotionEvent.
        assertTrue(finger.validateMotionEvent(true, preferences))
    }

    @Test
    fun localisationRegistryReadsStringsThroughTheActiveListener() {
        // The listener in place at the start gives the English resource text. It is kept so it can
        // be restored afterwards.
        val listener = LocalizationListenerProvider.getLocalizationListener()
        assertEquals("Open settings", listener.getLocalizedString(app, R.string.pspdf__open_settings, Locale.US))
        // A registered listener gives the SDK's strings.
        LocalizationListenerProvider.setLocalizationListener(object : DefaultLocalizationListener() {
            override fun getLocalizedString(context: Context, stringId: Int, locale: Locale) = "Einstellungen"
        })
        try {
            assertEquals("Einstellungen", LocalizationUtils.getString(app, R.string.pspdf__open_settings))
        } finally {
            // The listener registry is shared across tests, so it is restored even if the
            // assertion fails.
            LocalizationListenerProvider.setLocalizationListener(listener)
        }
    }

    @Test
    fun freeTextCalloutIsPositionedAroundItsEndPoint() {
        // The rectangle is given top 100 and bottom 0, in PDF coordinates where y grows upward.
        // The first callout point, at (150, 50), lies to the right of the box.
        val annotation = FreeTextAnnotation(0, RectF(0f, 100f, 100f, 0f), "text")
        annotation.intent = FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT
        annotation.callOutPoints = listOf(PointF(150f, 50f), PointF(), PointF())
        annotation.positionCallOutPoints()
        // The box grows to the right to take in the end point plus 16.5, giving 166.5. A right
        // inset of 66.5 keeps the text area at 0..100. The text-side point sits on the text edge
        // at mid-height (100, 50), and the middle point lies halfway to the end at 125.
        assertEquals(RectF(0f, 100f, 166.5f, 0f), annotation.boundingBox)
        assertEquals(EdgeInsets(0f, 0f, 0f, 66.5f), annotation.textInsets)
        assertEquals(PointF(100f, 50f), annotation.callOutPoints[2])
        assertEquals(PointF(125f, 50f), annotation.callOutPoints[1])
        // A rotation of 45 is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { annotation.rotateCallout(45) }
    }
}
