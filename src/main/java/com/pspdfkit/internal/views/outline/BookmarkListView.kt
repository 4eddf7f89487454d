/*
 * Lists bookmarks in a Compose view fed by an activity-scoped view model. Each user action (add,
 * rename, delete, move) changes the document's bookmark provider or the bookmark itself, then
 * calls refresh, which copies the provider's current list into the view model so the list redraws.
 * Taps are only forwarded to onBookmarkTapListener. load must run first to set the document; until
 * then the actions that need the provider do nothing and refresh shows an empty list.
 */
package com.pspdfkit.internal.views.outline

import android.content.Context
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.pspdfkit.R
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.bookmarks.BookmarkListViewModel
import com.pspdfkit.internal.configuration.theming.ThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.utilities.LocalizationUtils
import io.nutrient.presentation.bookmarks.BookmarkListComposable

/** Outline tab listing the document's bookmarks; changes go to the document's bookmark provider. */
internal class BookmarkListView(context: Context) : OutlineTab<Bookmark>(context) {
    /**
     * Scoped to the hosting activity, so the context must be a ComponentActivity or the cast
     * fails, and each request for it from the same activity gets the same instance.
     */
    private val viewModel: BookmarkListViewModel by (context as ComponentActivity).viewModels {
        BookmarkListViewModel.factory
    }
    /**
     * Null until load, and whenever load is given null.
     */
    private var document: InternalPdfDocument? = null

    /** Called with a tapped bookmark, to open its page. */
    var onBookmarkTapListener: ((Bookmark) -> Unit)? = null

    init {
        addView(
            createComposeView(context) {
                // Collected as Compose state, so each emission of the view model recomposes the
                // list.
                val state by viewModel.flow.collectAsState()
                BookmarkListComposable(
                    modifier = Modifier.fillMaxSize(),
                    state = state,
                    onAddBookmark = ::addBookmark,
                    onBookmarkClick = { onBookmarkTapListener?.invoke(it) },
                    onRenameBookMark = { bookmark, name ->
                        bookmark.name = name
                        refresh()
                    },
                    onDeleteConfirmed = { bookmark ->
                        document?.bookmarkProvider?.removeBookmark(bookmark)
                        refresh()
                    },
                    onItemMoved = { bookmark, index ->
                        document?.bookmarkProvider?.moveBookmark(bookmark, index)
                        refresh()
                    },
                )
            },
            LinearLayout.LayoutParams(-1, -1),
        )
    }

    /** Adds a bookmark for the page the list was told is current. */
    private fun addBookmark() {
        val document = document ?: return
        val page = viewModel.flow.value.currentPage
        // The page index is zero-based while the default name counts from one, so page 0 is named
        // with 1.
        val bookmark = Bookmark(context.getString(R.string.pspdf__annotation_list_page, page + 1), page)
        document.bookmarkProvider.addBookmark(bookmark)
        // Refreshing first puts the new bookmark in the view model's list before it is marked as
        // the added one.
        refresh()
        viewModel.setAddedBookmark(bookmark)
    }

    private fun refresh() {
        // A missing document or provider yields an empty list rather than keeping the old entries.
        viewModel.setBookmarks(document?.bookmarkProvider?.getBookmarks() ?: emptyList())
    }

    /**
     * Only forwarded; the view model decides what the current page affects, including the page
     * addBookmark uses.
     */
    fun setPageIndex(pageIndex: Int) = viewModel.setPageIndex(pageIndex)

    /**
     * Forwarded to the view model as is.
     */
    fun setParentVisible(visible: Boolean) = viewModel.setParentVisible(visible)

    override fun getTabButtonId(): Int = R.id.pspdf__menu_pdf_outline_view_bookmarks

    override fun getTitle(): String = LocalizationUtils.getString(context, R.string.pspdf__bookmarks)

    override fun load(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        // Stored before refresh so that refresh reads the new document's provider.
        this.document = document
        viewModel.initialize(context, document, configuration)
        // Adding is offered only when a document is loaded.
        viewModel.setAddButtonEnabled(document != null)
        refresh()
    }

    override fun setThemeConfiguration(themeConfiguration: ThemeConfiguration) {
        viewModel.setThemeConfiguration(themeConfiguration)
    }
}
