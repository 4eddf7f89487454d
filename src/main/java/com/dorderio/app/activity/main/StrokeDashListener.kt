/*
 * Applies a dash pattern picked from a spinner to each given element through the web view, then
 * refreshes that element.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.AdapterView
import com.dorderio.app.model.EditorElement

class StrokeDashListener(val strings: List<String>, val elements: List<EditorElement>, val activity: DesignEditorActivity) : AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 does nothing. Position 1 sends the script literal null, and any later
        // position sends that entry's text in single quotes.
        if (position > 0) {
            val dashArray = if (position == 1) "null" else "'${strings[position]}'"

            for (element in elements) {
                activity.webView?.let { webView ->
                    ElementScripts.updateElement("{'stroke': {'dasharray': ", dashArray, " } }", webView, element.id)
                }
                activity.refreshElement(element.id)
            }
        }
    }
}
