/*
 * Holds the bookmark list's state as a BookmarkListState inside a StateFlow, and owns the
 * BookmarkAdapter that is also stored in the state as its metadata resolver. Each setter replaces
 * the state with a modified copy, while drawable provider changes reach the adapter through a
 * fresh one-shot subscription. Call initialize before setBookmarks so that the resolver is not
 * null.
 */
package com.pspdfkit.internal.bookmarks

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.ThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.threading.ThreadingUtils
import com.pspdfkit.internal.views.adapters.bookmarks.BookmarkAdapter
import com.pspdfkit.internal.views.drawables.DrawableProviderHolder
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class BookmarkListViewModel internal constructor() : ViewModel() {
    private val drawableProviders = DrawableProviderHolder<PdfDrawableProvider>()
    private var bookmarkSubscription: Disposable? = null

    /**
     * Null until initialize gets both a document and a configuration, so any adapter calls made
     * before that do nothing.
     */
    private var adapter: BookmarkAdapter? = null
    /**
     * Because the state is a data class, an update that produces an equal copy emits nothing to
     * collectors.
     */
    private val state = MutableStateFlow(BookmarkListState())

    val flow: StateFlow<BookmarkListState> = state.asStateFlow()

    internal fun setBookmarkRenamingEnabled(enabled: Boolean) {
        state.update { it.copy(bookmarkRenamingEnabled = enabled) }
    }

    internal fun setRedactionAnnotationPreviewEnabled(enabled: Boolean) {
        adapter?.setRedactionAnnotationPreviewEnabled(enabled)
    }

    internal fun setShowPageLabels(showPageLabels: Boolean) {
        state.update { it.copy(showPageLabels = showPageLabels) }
    }

    internal fun setParentVisible(visible: Boolean) {
        state.update { it.copy(isParentVisible = visible) }
    }

    internal fun setPageIndex(pageIndex: Int) {
        state.update { it.copy(currentPage = pageIndex) }
    }

    internal fun setThemeConfiguration(themeConfiguration: ThemeConfiguration) {
        state.update { it.copy(themeConfiguration = themeConfiguration) }
    }

    private fun subscribeToDrawables() {
        // Drop the earlier subscription, so only the newest one delivers providers to the adapter.
        bookmarkSubscription = ThreadingUtils.dispose(bookmarkSubscription)
        // take(1) delivers just the first emitted list and then completes; later changes reach the
        // adapter only through another call to this method, as add and remove do.
        bookmarkSubscription = drawableProviders.flowable()
            .observeOn(AndroidSchedulers.mainThread())
            // Only get the latest, we don't need them all.
            .take(1)
            .subscribe { pdfDrawableProviders: List<PdfDrawableProvider> ->
                adapter?.setDrawableProviders(drawableProviders = pdfDrawableProviders)
            }
    }

    internal fun setBookmarkEditingEnabled(enabled: Boolean) {
        state.update { it.copy(bookmarkEditingEnabled = enabled) }
    }

    /**
     * The resolver is whatever adapter exists right now. Calling this before initialize stores
     * null, and a later initialize leaves the stored resolver unchanged until bookmarks are set
     * again.
     */
    internal fun setBookmarks(bookmarks: List<Bookmark>) =
        state.update { it.copy(bookmarks = bookmarks, bookmarkMetadataResolver = adapter) }

    /** Removes a [PdfDrawableProvider]. */
    internal fun removeDrawableProvider(drawableProvider: PdfDrawableProvider) {
        drawableProviders.remove(drawableProvider)
        subscribeToDrawables()
    }

    internal fun setAddButtonEnabled(enabled: Boolean) = state.update { it.copy(addButtonEnabled = enabled) }

    /**
     * The set ignores duplicate indices. The copy is a HashSet, so it does not keep the insertion
     * order of the default linked set.
     */
    internal fun addDirtyPage(pageIndex: Int) {
        // A new set is built so the copied state differs from the previous one.
        state.update { it.copy(dirtyPages = it.dirtyPages.toHashSet().apply { add(pageIndex) }) }
    }

    internal fun setAddedBookmark(bookmark: Bookmark) {
        state.update { it.copy(addedBookmark = bookmark) }
    }

    /** Initializes the adapter with a document and configuration. */
    internal fun initialize(context: Context, document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        if (document != null && configuration != null) {
            // A new adapter is built on each call, so the current drawable providers are pushed to
            // it by resubscribing.
            adapter = BookmarkAdapter(document, context, configuration)
            subscribeToDrawables()
        } else adapter = null
    }

    /** Adds a [PdfDrawableProvider]. */
    internal fun addDrawableProvider(drawableProvider: PdfDrawableProvider) {
        drawableProviders.add(drawableProvider)
        subscribeToDrawables()
    }

    companion object {
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras,
            ): T {
                // modelClass is ignored, so this factory is only correct when it is asked for
                // BookmarkListViewModel.
                @Suppress("UNCHECKED_CAST")
                return BookmarkListViewModel() as T
            }
        }
    }
}
