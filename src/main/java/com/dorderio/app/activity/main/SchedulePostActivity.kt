package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.dorderio.app.utilities.projectFromIntent
import com.dorderio.core.activity.ToolbarActivity
import com.fluer.app.R

/** Schedules a post of a page ("index") of a design ("argProject"), as far as the editor starts it. */
class SchedulePostActivity : ToolbarActivity() {
    override val layoutResId: Int get() = R.layout.core_activity_container

    override fun onCreateView(savedInstanceState: Bundle?) {
        val project = projectFromIntent(intent) ?: return finish()
        title = "${getString(R.string.schedule)}: ${project.title()}"
        findViewById<FrameLayout>(R.id.container).addView(TextView(this).apply { text = getString(R.string.page_d, intent.getIntExtra("index", 0) + 1) })
    }
}
