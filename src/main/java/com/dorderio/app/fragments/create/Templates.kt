package com.dorderio.app.fragments.create

import android.os.Bundle
import android.widget.TextView
import com.dorderio.app.model.LayoutFormat
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.args
import com.fluer.app.R
import com.google.gson.Gson

/** A page of the formats pager: the templates of one layout format ("argLayoutFormat"). */
class Templates : ScreenFragment() {
    override val layoutId: Int get() = R.layout.fragment_templates

    val format: LayoutFormat? get() = args.getString("argLayoutFormat")?.let { Gson().fromJson(it, LayoutFormat::class.java) }

    override fun onCreateView(savedInstanceState: Bundle?) {
        val format = format ?: return
        view?.findViewById<TextView>(R.id.tvName)?.text = "${format.name} ${format.width}x${format.height}${format.unit}"
    }
}
