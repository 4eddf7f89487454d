/*
 * Robolectric unit tests for the internal model and UI helpers of the PDF library, covering
 * configuration defaults, annotation actions, page index mapping, error policy, view pooling,
 * metadata, caches, memory signals and the permission and image-picking flows. Each test builds
 * its objects from the application context and checks them with JUnit assertions. The permission
 * tests drive a real FragmentActivity through Robolectric shadows. They idle the main looper after
 * each step so that posted fragment and dialog work runs before the checks. The memory test sets
 * ApplicationContextProvider and clears NativeNativeServices.receivedNotifications, which live
 * outside the test instance, before it uses them.
 */
package com.pspdfkit.internal

import android.Manifest
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.PageBinding
import com.pspdfkit.document.PdfValue
import com.pspdfkit.instant.exceptions.InstantErrorCode
import com.pspdfkit.instant.internal.utilities.shouldErrorPreventServerSync
import com.pspdfkit.internal.annotations.NativeAnnotationCache
import com.pspdfkit.internal.annotations.actions.AdditionalActions
import com.pspdfkit.internal.annotations.actions.AnnotationReference
import com.pspdfkit.internal.annotations.configuration.EraserToolConfigurationBuilder
import com.pspdfkit.internal.annotations.configuration.InkAnnotationConfigurationBuilder
import com.pspdfkit.internal.annotations.configuration.MeasurementAreaAnnotationConfigurationBuilder
import com.pspdfkit.internal.annotations.configuration.StampAnnotationConfigurationBuilder
import com.pspdfkit.internal.bitmaps.FullPageRenderingCache
import com.pspdfkit.internal.core.MemoryNotificationHandler
import com.pspdfkit.internal.core.ReLinkerLoader
import com.pspdfkit.internal.document.PageIndexConverter
import com.pspdfkit.internal.document.image.IntentChooserPickerHolder
import com.pspdfkit.internal.document.metadata.DocumentPdfMetadataImpl
import com.pspdfkit.internal.document.metadata.DocumentXmpMetadataImpl
import com.pspdfkit.internal.instant.utilities.InstantErrorCodes
import com.pspdfkit.internal.instant.views.annotations.InstantAnnotationViewFactory
import com.pspdfkit.internal.instant.views.annotations.InstantStampAnnotationView
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.instant.ui.InstantPdfFragment
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy
import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager
import com.pspdfkit.internal.jni.NativeMemoryNotificationLevel
import com.pspdfkit.internal.jni.NativeNativeServices
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.model.getDocumentSourcesFromUris
import com.pspdfkit.internal.model.getTitle
import com.pspdfkit.internal.permission.AndroidPermissionDialogHandler
import com.pspdfkit.internal.permission.AndroidPermissionHandler
import com.pspdfkit.internal.permission.PermissionProvider
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.AndroidIntentCreator
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import com.pspdfkit.internal.utilities.CameraIntentResult
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout
import com.pspdfkit.internal.views.annotations.EditMode
import com.pspdfkit.utils.Size
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PdfModelTest {
    /**
     * The application context is fetched once per test instance and passed to the builders and
     * factories.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun annotationToolConfigurationsFillToolDefaultsOnlyWhereUnset() {
        // Setting only the color leaves the other defaults to the builder: thickness 5, and
        // supported properties that include fill color but not text size.
        val ink = InkAnnotationConfigurationBuilder(app).setDefaultColor(Color.GREEN).build()
        assertEquals(Color.GREEN, ink.defaultColor)
        assertEquals(5f, ink.defaultThickness)
        assertTrue(AnnotationProperty.FILL_COLOR in ink.supportedProperties)
        assertFalse(AnnotationProperty.TEXT_SIZE in ink.supportedProperties)
        // The area measurement tool caps thickness at 20.
        assertEquals(20f, MeasurementAreaAnnotationConfigurationBuilder(app).build().maxThickness)
        // The eraser builder takes no context; its thickness range is 1 to 40, with 13 as the
        // default.
        val eraser = EraserToolConfigurationBuilder().build()
        assertEquals(13f, eraser.defaultThickness)
        assertEquals(1f, eraser.minThickness)
        assertEquals(40f, eraser.maxThickness)
        // The stamp picker starts with a non-empty built-in list.
        assertTrue(StampAnnotationConfigurationBuilder(app).build().stampPickerItems.isNotEmpty())
    }

    @Test
    fun additionalActionsAndReferences() {
        val actions = AdditionalActions()
        actions.setAction(AnnotationTriggerEvent.MOUSE_UP, GoToAction(3))
        assertEquals(GoToAction(3), actions.getAction(AnnotationTriggerEvent.MOUSE_UP))
        // Equality follows the trigger-to-action map, so one filled by setAction equals one built
        // from a map.
        assertEquals(actions, AdditionalActions(mapOf(AnnotationTriggerEvent.MOUSE_UP to GoToAction(3))))
        // Setting a trigger to null removes its entry, leaving the actions empty.
        actions.setAction(AnnotationTriggerEvent.MOUSE_UP, null)
        assertTrue(actions.isEmpty())
        // References built from the same first number are equal whatever the second argument, so
        // (12, 1) matches (12, 0).
        assertEquals(AnnotationReference(12, 0), AnnotationReference(12, 1))
        // A field-name reference never equals a numeric one and prints as
        // FormElement(fieldName=...).
        assertNotEquals(AnnotationReference("field"), AnnotationReference(0, 0))
        assertEquals("FormElement(fieldName=field)", AnnotationReference("field").toString())
    }

    @Test
    fun pageIndexConversionFollowsBindingAndLayout() {
        // Five pages bound at the right edge.
        val rtl = InternalPdfDocument(5, PageBinding.RIGHT_EDGE)
        // Horizontal single pages on a right-edge document run in reverse: adapter index = 4 −
        // page index, so page 0 sits at 4 and adapter 3 holds page 1.
        val horizontal = PageIndexConverter.createPageIndexConverterForDocument(rtl, PdfConfiguration(PageScrollDirection.HORIZONTAL), false)
        assertEquals(4, horizontal.getAdapterIndexFromPageIndex(0))
        assertEquals(1, horizontal.getPageIndexFromAdapterIndex(3))
        // With the second configuration flag and the last argument set, page 0 stays at 0 and each
        // later pair swaps places: 1→2, 2→1, 3→4, 4→3.
        val doubles = PageIndexConverter.createPageIndexConverterForDocument(rtl, PdfConfiguration(PageScrollDirection.VERTICAL, true), true)
        assertEquals(listOf(0, 2, 1, 4, 3), (0..4).map { doubles.getAdapterIndexFromPageIndex(it) })
        // The default layout on a document without right-edge binding keeps page 3 at adapter 3.
        val ltr = PageIndexConverter.createPageIndexConverterForDocument(InternalPdfDocument(5), PdfConfiguration(), true)
        assertEquals(3, ltr.getAdapterIndexFromPageIndex(3))
    }

    @Test
    fun instantErrorsOnlyRequestFailuresAreNotReported() {
        // Every code is checked: all except REQUEST_FAILED are reported and block server sync, and
        // the code name labels any failing case.
        for (code in InstantErrorCode.values()) {
            val expected = code != InstantErrorCode.REQUEST_FAILED
            assertEquals(code.name, expected, InstantErrorCodes.shouldReportError(code))
            assertEquals(code.name, expected, shouldErrorPreventServerSync(code))
        }
    }

    @Test
    fun instantImageStampsGetPooledStampViews() {
        // The fragment has no document yet, so the first createAnnotationView throws
        // IllegalStateException.
        val fragment = InstantPdfFragment()
        val factory = InstantAnnotationViewFactory(app, fragment, PdfConfiguration())
        val strategy = AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING
        // A stamp with a bitmap is the case the factory gives its own stamp view.
        val image = StampAnnotation(0, "Logo").apply { bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888) }
        assertThrows(IllegalStateException::class.java) { factory.createAnnotationView(image, strategy) }
        fragment.document = InternalPdfDocument(1)
        val view = factory.createAnnotationView(image, strategy)
        assertTrue(view is InstantStampAnnotationView)
        assertTrue(factory.isAnnotationViewSupported(view))
        // Recycling returns the view to the factory's pool, so the next bitmap stamp gets that
        // same instance back even with a different subject.
        factory.recycleAnnotationView(view)
        assertSame(view, factory.createAnnotationView(StampAnnotation(0, "Other").apply { bitmap = image.bitmap }, strategy))
        // A stamp without a bitmap gets a view that is not the factory's stamp view, so
        // isAnnotationViewSupported is false.
        val plain = factory.createAnnotationView(StampAnnotation(0, "Approved"), strategy)
        assertFalse(plain is InstantStampAnnotationView)
        assertFalse(factory.isAnnotationViewSupported(plain))
    }

    @Test
    fun editModeLocksOppositeEdgesAndKeepsOriginalBoxes() {
        // In this box top 50 is larger than bottom 0.
        val annotation = Annotation(AnnotationType.SQUARE).apply { objectNumber = 7; boundingBox = RectF(0f, 50f, 10f, 0f) }
        // Dragging the top-right handle locks the opposite edges, left and bottom.
        val mode = EditMode.scaleWithHandle(AnnotationSelectionLayout.ScaleHandle.TOP_RIGHT, RectF(), listOf(annotation))
        assertTrue(mode.lockLeft && mode.lockBottom && !mode.lockTop && !mode.lockRight)
        assertTrue(mode.isScaleOrEditHandleSet)
        assertEquals(Size(10f, 16f), mode.getMinSize(annotation))
        // The box taken when the mode was created is kept exactly as given.
        assertEquals(RectF(0f, 50f, 10f, 0f), mode.getOriginalBoundingBox(annotation))
        // A plain drag has no scale or edit handle.
        assertFalse(EditMode.drag().isScaleOrEditHandleSet)
    }

    @Test
    fun pdfAndXmpMetadataAreKeptAndGuarded() {
        val document = InternalPdfDocument(1)
        // The second argument true makes the metadata writable; with false, any setter throws
        // UnsupportedOperationException.
        val metadata = DocumentPdfMetadataImpl(document, true)
        // Empty keywords are dropped and the rest joined with commas: [a, "", b] is stored as a,b
        // and read back as [a, b].
        metadata.keywords = listOf("a", "", "b")
        assertEquals(PdfValue("a,b"), metadata.get("Keywords"))
        assertEquals(listOf("a", "b"), metadata.keywords)
        metadata.title = "Report"
        assertEquals("Report", metadata.title)
        val date = Date(1_700_000_000_000)
        metadata.creationDate = date
        assertEquals(date, metadata.creationDate)
        // Only the three keys written appear in the map, and writing marks unsaved changes.
        assertEquals(setOf("Keywords", "Title", "CreationDate"), metadata.getMetadata().keys)
        assertTrue(metadata.hasUnsavedChanges())
        assertThrows(UnsupportedOperationException::class.java) { DocumentPdfMetadataImpl(document, false).title = "x" }

        // XMP entries are keyed by name and namespace; get must pass the same namespace to find
        // the value.
        val xmp = DocumentXmpMetadataImpl(document, true)
        xmp.set("CreatorTool", "Fluer", "http://ns.adobe.com/xap/1.0/", "xmp")
        assertEquals(PdfValue("Fluer"), xmp.get("CreatorTool", "http://ns.adobe.com/xap/1.0/"))
    }

    @Test
    fun documentSourcesAndTitles() {
        // Passwords pair with URIs by position; the list has only one, so the second source gets
        // null.
        val sources = getDocumentSourcesFromUris(listOf(Uri.parse("file:///docs/report.pdf"), Uri.parse("file:///docs/notes")), listOf("pw"))
        // The title is the last path segment with .pdf removed: report.pdf gives report, and notes
        // stays notes.
        assertEquals(listOf("report", "notes"), sources.map { it.getTitle() })
        assertEquals("pw", sources[0].password)
        assertNull(sources[1].password)
        assertEquals("report", DocumentSource(Uri.parse("file:///docs/report.pdf")).getTitle())
    }

    @Test
    fun lowResCacheChecksRenderOptionsAndRecyclesEvictedBitmaps() {
        val document = InternalPdfDocument(3)
        // The cache holds at most two entries.
        val cache = FullPageRenderingCache(2)
        val first = ManagedBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        cache.putBitmap(InternalPageRenderConfig(document, 0, 10, 10), first)
        // A lookup hits only when document, page and size all match; a different size, or another
        // document object with the same page count, misses.
        assertSame(first.bitmap, cache.getBitmap(InternalPageRenderConfig(document, 0, 10, 10)))
        assertNull(cache.getBitmap(InternalPageRenderConfig(document, 0, 20, 20)))
        assertNull(cache.getBitmap(InternalPageRenderConfig(InternalPdfDocument(3), 0, 10, 10)))
        cache.putBitmap(InternalPageRenderConfig(document, 1, 10, 10), ManagedBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)))
        // The third entry pushes the count past two, so page 0, the oldest, is evicted and its
        // bitmap recycled.
        cache.putBitmap(InternalPageRenderConfig(document, 2, 10, 10), ManagedBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)))
        assertTrue(first.bitmap.isRecycled)
        assertNull(cache.getBitmap(InternalPageRenderConfig(document, 0, 10, 10)))
    }

    @Test
    fun nativeAnnotationCacheEvictsAndReleases() {
        val cache = NativeAnnotationCache.createInstance(2)
        val manager = NativeAnnotationManager()
        // Each put returns a holder used later as the lookup key; three puts into a cache of two
        // evict the first.
        val holders = (1L..3L).map { cache.putNativeAnnotation(NativeAnnotation(it, annotationId = it, pageIndex = 0), manager) }
        assertEquals(2, cache.size)
        assertNull(cache.getNativeAnnotation(holders[0]))
        assertEquals(3L, cache.getNativeAnnotation(holders[2])!!.identifier)
        // Releasing a holder drops its entry and releases the native annotation through the
        // manager, so size goes from 2 to 1.
        holders[2].release()
        assertEquals(1, cache.size)
        assertTrue(manager.isReleased(holders[2].nativeAnnotation))
    }

    @Test
    fun memoryTrimSignalsReachTheEngineAndLibraryLoadingReportsMissingLibraries() {
        // The handler reads the application context from this provider, so it must be set before
        // initialize.
        ApplicationContextProvider.applicationContext = app
        NativeNativeServices.receivedNotifications.clear()
        @Suppress("DEPRECATION")
        MemoryNotificationHandler.initialize(app)
        // UI_HIDDEN produces no engine notification; RUNNING_CRITICAL produces CRITICAL.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        // Notifications arrive off the test thread: poll up to 5000 ms for the first, then wait 50
        // ms so a late extra one would show up in the list.
        val end = System.currentTimeMillis() + 5000
        while (NativeNativeServices.receivedNotifications.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(5)
        Thread.sleep(50)
        assertEquals(listOf(NativeMemoryNotificationLevel.CRITICAL), NativeNativeServices.receivedNotifications.toList())

        // Loading the engine library is expected to throw here.
        assertThrows(Throwable::class.java) { ReLinkerLoader.loadLibrary(app, "pspdfkit") }
    }

    @Test
    fun permissionFlowAnswersAtOnceWhenGranted() {
        // With the permission granted up front, the request answers true at once, with no looper
        // idling.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The handler handles only the permissions listed here.
        val handler = AndroidPermissionDialogHandler(arrayOf(Manifest.permission.CAMERA), R.string.pspdf__permission_rationale_storage)
        assertTrue(handler.handlesPermission(Manifest.permission.CAMERA))
        assertFalse(handler.handlesPermission(Manifest.permission.READ_CONTACTS))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var granted: Boolean? = null
        handler.requestPermissions(activity, activity.supportFragmentManager, PermissionProvider.implementation(activity)) { granted = it }
        assertEquals(true, granted)
    }

    @Test
    fun deniedStoragePermissionsOfferTheSettings() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var granted: Boolean? = null
        AndroidPermissionHandler.externalStoragePermissionHandler
            .requestPermissions(activity, activity.supportFragmentManager, PermissionProvider.implementation(activity)) { granted = it }
        // Idling lets the posted request reach the activity.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        // The storage handler asks for two permissions.
        assertEquals(2, request.requestedPermissions.size)
        // Denying both answers false, and the dialog shown then has a positive button labelled
        // Open settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, granted)
        val settings = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Open settings", settings.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun openSettingsFromTheDeniedDialogStartsTheAppSettingsAndAnswersOnce() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val answers = ArrayList<Boolean>()
        AndroidPermissionHandler.externalStoragePermissionHandler
            .requestPermissions(activity, activity.supportFragmentManager, PermissionProvider.implementation(activity)) { answers.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertEquals(listOf(false), answers)
    }

    @Test
    fun aPermissionRequestOutlivesARotation() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val answers = ArrayList<Boolean>()
        val request = { activity: FragmentActivity ->
            AndroidPermissionHandler.externalStoragePermissionHandler
                .requestPermissions(activity, activity.supportFragmentManager, PermissionProvider.implementation(activity)) { answers.add(it) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        request(controller.get())
        val asked = shadowOf(controller.get()).lastRequestedPermission
        // Recreating the activity, then requesting again on the new instance, must not add a
        // second pending answer.
        controller.recreate()
        request(controller.get())
        // The original request's result, delivered to the new activity, yields a single false.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false), answers)
    }

    @Test
    fun imagePickingOffersTheChooserAndCameraIntent() {
        val creator = AndroidIntentCreator(app)
        // Before any camera feature is declared, NoCamera comes back.
        assertSame(CameraIntentResult.NoCamera, creator.createCameraIntent { Uri.EMPTY })
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        // With a camera, a supplier returning null gives FileCreationFailed, while a URI gives
        // Success with 67 and that URI.
        assertSame(CameraIntentResult.FileCreationFailed, creator.createCameraIntent { null })
        val uri = Uri.parse("content://images/1")
        assertEquals(CameraIntentResult.Success(67, uri), creator.createCameraIntent { uri })

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // After idling, the activity has started a chooser for result that wraps
        // ACTION_GET_CONTENT and carries one extra intent for image capture.
        assertTrue(IntentChooserPickerHolder(activity.supportFragmentManager).startIntentChooser("Pick"))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        assertEquals(Intent.ACTION_GET_CONTENT, (started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java))!!.action)
        val camera = started.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent::class.java)!!.single() as Intent
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
    }
}
