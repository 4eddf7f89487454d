/*
 * Shows the design's title in the toolbar and the page the editor was on. The design is read from
 * the intent, and without one the screen closes.
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.dorderio.app.utilities.projectFromIntent
import com.dorderio.core.activity.ToolbarActivity
import com.fluer.app.R

/** Resizes a design ("argProject") from its page "argEditorCurrentPage", as far as the editor starts it. */
class ResizeActivity : ToolbarActivity() {
    override val layoutResId: Int get() = R.layout.core_activity_container

    override fun onCreateView(savedInstanceState: Bundle?) {
        // If the intent holds no project, the activity finishes before setting a title or adding a
        // view.
        val project = projectFromIntent(intent) ?: return finish()
        title = "${getString(R.string.resize)}: ${project.title()}"
        // If "argEditorCurrentPage" is missing, page 1 is shown.
        findViewById<FrameLayout>(R.id.container).addView(TextView(this).apply { text = getString(R.string.page_d, intent.getIntExtra("argEditorCurrentPage", 1)) })
    }
}
