package com.pspdfkit.internal.ui

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.contentediting.ContentEditingFabsCoordinator
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.ui.PSPDFKitViews
import com.pspdfkit.ui.PdfFragment
import org.junit.Assert.assertEquals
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
    private val container = FrameLayout(activity).apply { addView(main); addView(secondParent); visibility = View.INVISIBLE }
    private val fragment = PdfFragment()
    private val documentView = DocumentView()

    @Test
    fun buttonsShowInContentEditingAndAddTextBlocksToTheVisiblePages() {
        documentView.setVisiblePages(listOf(2, 3))
        val coordinator = ContentEditingFabsCoordinator(fragment, PSPDFKitViews(main, second, container), PdfConfiguration())
        fragment.internal.viewCoordinator.documentView = documentView
        fragment.document = InternalPdfDocument(4)

        documentView.enterContentEditingMode()
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals(View.VISIBLE, secondParent.visibility)
        assertEquals(Gravity.START, (main.layoutParams as FrameLayout.LayoutParams).gravity)
        main.performClick()
        second.performClick()
        assertEquals(listOf(2, 3), documentView.getContentEditingHandler()!!.createdTextBlockPages)

        documentView.setVisiblePages(listOf(3))
        fragment.pageIndex = 3
        assertEquals(View.GONE, secondParent.visibility)
        assertEquals(Gravity.END, (main.layoutParams as FrameLayout.LayoutParams).gravity)

        documentView.exitContentEditingMode()
        assertEquals(View.INVISIBLE, container.visibility)
        coordinator.unbind()
        documentView.enterContentEditingMode()
        assertEquals(View.INVISIBLE, container.visibility)
    }

    @Test
    fun clicksOutsideContentEditingOrWithoutPagesDoNothing() {
        fragment.internal.viewCoordinator.documentView = documentView
        ContentEditingFabsCoordinator(fragment, PSPDFKitViews(main, null, container), PdfConfiguration())
        main.performClick()
        documentView.enterContentEditingMode()
        main.performClick()
        assertEquals(emptyList<Int>(), documentView.getContentEditingHandler()!!.createdTextBlockPages)
    }
}
