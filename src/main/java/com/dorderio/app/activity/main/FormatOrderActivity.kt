package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.model.CachedItem
import com.dorderio.app.utilities.companyIdString
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.put
import org.json.JSONArray

/** The order of the create screen's campaigns: a tapped campaign moves to the top; the result is OK once the order changed. */
class FormatOrderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val campaigns = ordered(Dorderio.formatsCache.campaigns(companyIdString())).toMutableList()
        val list = ListView(this).apply { adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, campaigns.map { it.name }) }
        list.setOnItemClickListener { _, _, position, _ ->
            campaigns.add(0, campaigns.removeAt(position))
            userPrefs().put(AppConfig.userPrefsFormatOrder, JSONArray(campaigns.map { it.key }).toString())
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, campaigns.map { it.name })
            setResult(RESULT_OK)
        }
        setContentView(list)
    }

    companion object {
        /** [campaigns] in the user's order; those the order does not name keep theirs, after the named ones. */
        fun ordered(campaigns: List<CachedItem>): List<CachedItem> {
            val order = JSONArray(userPrefs().getString(AppConfig.userPrefsFormatOrder, null) ?: "[]").let { a -> List(a.length()) { a.getString(it) } }
            return campaigns.sortedBy { order.indexOf(it.key).let { i -> if (i < 0) order.size else i } }
        }
    }
}
