/*
 * Adds a toolbar search action to the container activity through the Search interface's default
 * methods. Search state is restored before the base onCreate and saved with the instance state,
 * and the menu, expand and query callbacks run the interface's logic while setting their own
 * return values.
 */
package com.dorderio.core.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import com.dorderio.core.util.Search
import com.dorderio.core.R

open class SearchContainerActivity : ContainerActivity(), Search {

    override var placeholder: MenuItem? = null
    override var searchAction: MenuItem? = null
    override var searchView: SearchView? = null
    override var query: String = ""

    override fun getSearchMenuResId() = R.menu.search

    /**
     * Runs the Search setup for its side effects but keeps the result from ContainerActivity's
     * menu creation.
     */
    override fun onCreateOptionsMenu(result: Boolean, menu: Menu, itemId: Int, hint: String?, text: String?): Boolean {
        super<Search>.onCreateOptionsMenu(result, menu, itemId, hint, text)
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initSearch(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu) = onCreateOptionsMenu(super<ContainerActivity>.onCreateOptionsMenu(menu), menu)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveSearchState(outState)
    }

    /**
     * Returning true allows the search action view to collapse.
     */
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        super.onMenuItemActionCollapse(item)
        return true
    }

    /**
     * Returning true allows the search action view to expand.
     */
    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        super.onMenuItemActionExpand(item)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        super.onQueryTextChange(newText)
        // False lets the SearchView go on with its default handling, such as showing suggestions.
        return false
    }

    override fun onQueryTextSubmit(query: String?) = super.onQueryTextSubmit(query, true)

    /**
     * True marks the selection as handled, so the SearchView does not apply its default behavior.
     */
    override fun onSuggestionSelect(position: Int) = true

    override fun onSuggestionClick(position: Int): Boolean {
        super.onSuggestionClick(position)
        return true
    }
}
