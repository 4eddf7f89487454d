/*
 * Checks that `ContentEditingFabsCoordinator` keeps the content-editing buttons hidden when
 * entering content editing fails for lack of a licence, while the buttons still track page
 * changes. The fields build a main button, a second button inside its own parent, and an invisible
 * container that holds both. The coordinator is created first. Only then are the document view and
 * the document attached to the fragment.
 */
package com.pspdfkit.internal.ui

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.contentediting.ContentEditingFabsCoordinator
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.ui.PSPDFKitViews
import com.pspdfkit.ui.PdfFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentEditingFabsTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val main = FloatingActionButton(activity).apply { layoutParams = FrameLayout.LayoutParams(10, 10) }
    private val second = FloatingActionButton(activity)
    private val secondParent = FrameLayout(activity).apply { addView(second) }
    /**
     * The container starts `INVISIBLE`, so the test can check that the refused mode never shows
     * it.
     */
    private val container = FrameLayout(activity).apply { addView(main); addView(secondParent); visibility = View.INVISIBLE }
    private val fragment = PdfFragment()
    private val documentView = DocumentView()

    @Test
    fun contentEditingIsRefusedWithoutTheLicenceSoTheButtonsStayHidden() {
        // Two pages are visible at setup; later this narrows to one to check the layout change.
        documentView.setVisiblePages(listOf(2, 3))
        ContentEditingFabsCoordinator(fragment, PSPDFKitViews(main, second, container), PdfConfiguration())
        fragment.internal.viewCoordinator.documentView = documentView
        fragment.document = InternalPdfDocument(4)

        assertThrows(InvalidPSPDFKitLicenseException::class.java) { documentView.enterContentEditingMode() }
        assertEquals(View.INVISIBLE, container.visibility)
        // Clicking the main button after the refusal must still leave no content editing handler.
        main.performClick()
        assertNull(documentView.getContentEditingHandler())

        // The buttons still follow the pages shown.
        documentView.setVisiblePages(listOf(3))
        fragment.pageIndex = 3
        // With a single visible page, the second button's parent is expected to be `GONE` and the
        // main button's gravity to be `END`.
        assertEquals(View.GONE, secondParent.visibility)
        assertEquals(Gravity.END, (main.layoutParams as FrameLayout.LayoutParams).gravity)
    }
}
