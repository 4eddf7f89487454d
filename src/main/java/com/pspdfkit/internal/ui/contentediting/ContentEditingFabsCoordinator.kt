/*
 * Connects the two create-text-block floating buttons to the document view's content editing
 * handler and keeps their visibility and placement in step with content editing mode and page
 * changes. Construction sets the click listeners, then registers a mode-change listener on the
 * content editing manager, then registers the coordinator as a document listener on the fragment.
 * If the document view is missing at construction, onDocumentLoaded installs the mode listener
 * later, and the stored listener reference stops it being added twice. Entering the mode shows the
 * buttons container and leaving hides it, while unbind removes both listeners.
 */
package com.pspdfkit.internal.ui.contentediting

import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.listeners.DocumentListener
import com.pspdfkit.ui.PSPDFKitViews
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager

class ContentEditingFabsCoordinator(
  private val fragment: PdfFragment,
  private val views: PSPDFKitViews,
  private val configuration: PdfConfiguration,
) : DocumentListener {

  /**
   * Getters re-read the fragment on each access, so they reflect the current document and view
   * rather than those present at construction.
   */
  private val document: PdfDocument?
    get() = fragment.document

  private val documentView: DocumentView?
    get() = fragment.internal.viewCoordinator.documentView

  /**
   * Kept so installContentEditingListener can tell it already ran and unbind can remove the same
   * instance.
   */
  private var contentEditingListener: ContentEditingManager.OnContentEditingModeChangeListener? = null

  private val mainPageButton: FloatingActionButton?
    get() = views.mainPageCreateTextBlockButton

  private val secondPageButton: FloatingActionButton?
    get() = views.secondPageCreateTextBlockButton

  /**
   * The parent view is what gets shown or hidden, not the second button itself.
   */
  private val secondPageButtonParent: View?
    get() = secondPageButton?.parent as? View

  init {
    configureButtonClickListeners()
    installContentEditingListener()
    installDocumentListener()
  }

  /**
   * The chooser maps the visible page list to a target index, and a negative result means the
   * click does nothing.
   */
  private fun configureButtonClickListener(
    button: FloatingActionButton?,
    choosePageIndex: (List<Int>) -> Int,
  ) {
    button ?: return
    button.setOnClickListener {
      // Visible pages are read at click time, so the target follows the current scroll position.
      val visiblePages = documentView?.getVisiblePages()
      // Don't do anything if we don't have any page.
      if (visiblePages.isNullOrEmpty()) {
        return@setOnClickListener
      }
      // For example, with visible pages [4, 5] the main button targets page 4 and the second
      // button targets page 5.
      val pageIndex = choosePageIndex(visiblePages)
      // Invalid page index means, don't do anything.
      if (pageIndex < 0) {
        return@setOnClickListener
      }
      documentView
        ?.getContentEditingHandler()
        ?.createTextBlockAndStartEditing(pageIndex)
    }
  }

  private fun configureButtonClickListeners() {
    configureButtonClickListener(
      button = mainPageButton,
      choosePageIndex = { visiblePages ->
        // Always add a new block to the first visible page.
        visiblePages.first()
      },
    )
    configureButtonClickListener(
      button = secondPageButton,
      choosePageIndex = { visiblePages ->
        // Always add a new block to the last visible page.
        visiblePages.last()
      },
    )
  }

  private fun installContentEditingListener() {
    if (contentEditingListener != null) {
      return
    }
    // With no document view yet nothing is stored, so the later call from onDocumentLoaded can
    // install the listener.
    val documentView = documentView ?: return
    val contentEditingListener = object : ContentEditingManager.OnContentEditingModeChangeListener {
      override fun onEnterContentEditingMode(controller: ContentEditingController) {
        // Second-button visibility is refreshed on entry because page changes before entering the
        // mode may have left it stale.
        updateSecondPageButtonVisibility()
        views.createTextBlockButtonsContainer?.visibility = VISIBLE
      }

      override fun onExitContentEditingMode(controller: ContentEditingController) {
        views.createTextBlockButtonsContainer?.visibility = INVISIBLE
      }
    }
    documentView.contentEditingManager.addOnContentEditingModeChangeListener(contentEditingListener)
    this.contentEditingListener = contentEditingListener
  }

  private fun installDocumentListener() {
    fragment.addDocumentListener(this)
  }

  private fun showSecondPageButton(show: Boolean) {
    secondPageButton ?: return
    // GONE rather than INVISIBLE, so the hidden parent takes no layout space.
    secondPageButtonParent?.visibility = if (show) VISIBLE else GONE
    // Update layout parameters of main button
    val img = mainPageButton ?: return
    (img.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
      params.gravity = if (show) {
        // Second button visible -> main button to the start (left)
        Gravity.START
      } else {
        // Second button hidden -> main button to the end (right)
        Gravity.END
      }
      // Assigning the params back makes the view apply the changed gravity.
      img.layoutParams = params
    }
  }

  private fun updateSecondPageButtonVisibility() {
    // More than one visible page shows the second button, one page hides it, and a null list
    // leaves it unchanged.
    documentView?.getVisiblePages()?.let { visiblePages ->
      showSecondPageButton(visiblePages.size > 1)
    }
  }

  override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
    // A negative sibling index hides the second button, and any index of zero or more shows it.
    showSecondPageButton(fragment.getSiblingPageIndex(pageIndex) >= 0)
  }

  override fun onDocumentLoaded(document: PdfDocument) {
    installContentEditingListener()
  }

  /**
   * Removes the document listener, and removes the mode listener from the manager of the document
   * view present at this moment.
   */
  fun unbind() {
    fragment.removeDocumentListener(this)
    contentEditingListener?.let { contentEditingListener ->
      documentView?.contentEditingManager?.removeOnContentEditingModeChangeListener(
        contentEditingListener,
      )
    }
  }
}
