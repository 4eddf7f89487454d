package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.dorderio.app.utilities.projectFromIntent
import com.dorderio.core.activity.ToolbarActivity
import com.fluer.app.R

/** The print order of a design ("argProject") for its pages ("argPrintPages"), as far as the editor starts it. */
class OrderPrintActivity : ToolbarActivity() {
    override val layoutResId: Int get() = R.layout.core_activity_container

    override fun onCreateView(savedInstanceState: Bundle?) {
        val project = projectFromIntent(intent) ?: return finish()
        title = "${getString(R.string.order_print)}: ${project.title()}"
        findViewById<FrameLayout>(R.id.container).addView(TextView(this).apply { text = "${getString(R.string.pages)}: ${intent.getIntArrayExtra("argPrintPages")?.joinToString { "${it + 1}" }}" })
    }
}
