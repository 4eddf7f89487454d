package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.dorderio.app.utilities.projectFromIntent
import com.dorderio.core.activity.ToolbarActivity
import com.fluer.app.R

/** Shows a design ("argProject") with its restrictions ("argRestrictions"), as far as the editor starts it. */
class ViewerActivity : ToolbarActivity() {
    override val layoutResId: Int get() = R.layout.core_activity_container

    override fun onCreateView(savedInstanceState: Bundle?) {
        val project = projectFromIntent(intent) ?: return finish()
        title = "${getString(R.string.view)}: ${project.title()}"
        findViewById<FrameLayout>(R.id.container).addView(TextView(this).apply { text = intent.getStringExtra("argRestrictions").orEmpty() })
    }
}
