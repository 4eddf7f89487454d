package com.dorderio.core.util

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.dorderio.core.R

/** A screen that filters by a search query. */
interface SearchListener {
    var searchQuery: String
}

/**
 * A screen with a search action in its menu: the query typed there is kept, saved with the state
 * and passed to the [contentFragment] when that is a [SearchListener].
 */
interface Search : MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
    var placeholder: MenuItem?
    var searchAction: MenuItem?
    var searchView: SearchView?
    var query: String

    fun getSearchMenuResId(): Int
    fun getMenuInflater(): MenuInflater
    fun contentFragment(): Fragment?

    fun initSearch(savedInstanceState: Bundle?) {
        query = savedInstanceState?.getString(KEY_QUERY) ?: query
    }

    fun saveSearchState(outState: Bundle) {
        outState.putString(KEY_QUERY, query)
    }

    /** Adds the search action; a kept query opens it with that text. */
    fun onCreateOptionsMenu(result: Boolean, menu: Menu, itemId: Int = R.id.action_search, hint: String? = null, text: String? = null): Boolean {
        getMenuInflater().inflate(getSearchMenuResId(), menu)
        val item = menu.findItem(itemId) ?: return result
        searchAction = item
        item.setOnActionExpandListener(this)
        val view = item.actionView as? SearchView
        searchView = view
        view?.queryHint = hint
        view?.setOnQueryTextListener(this)
        view?.setOnSuggestionListener(this)
        val shown = text ?: query
        if (shown.isNotEmpty()) {
            item.expandActionView()
            view?.setQuery(shown, false)
        }
        return true
    }

    private fun deliver(text: String?) {
        query = text ?: ""
        (contentFragment() as? SearchListener)?.searchQuery = query
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        deliver(newText)
        return true
    }

    fun onQueryTextSubmit(query: String?, submitted: Boolean): Boolean {
        deliver(query)
        if (submitted) searchView?.clearFocus()
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean = onQueryTextSubmit(query, true)

    override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

    /** Closing the search clears the query. */
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        deliver("")
        return true
    }

    override fun onSuggestionSelect(position: Int): Boolean = false

    override fun onSuggestionClick(position: Int): Boolean = false

    companion object {
        const val KEY_QUERY = "searchQuery"
    }
}
