/*
 * Builds the export screen for a design. It reads the project from the intent and titles the
 * toolbar with the export flow's name and the project title. It then adds one button per export
 * format to the container. A tap hands the project, an address and the format to ExportHandler,
 * then opens the pages picker with that same address as its item, so the picker's answer carries
 * it as its text.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.ExportHandler
import com.dorderio.app.utilities.projectFromIntent
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.withArgs
import com.fluer.app.R

/**
 * The export screen of a design ("argProject", "argExportFlow"): one button per file format; the pages
 * to export are then picked, and [ExportHandler] starts the export once they are.
 */
class ExportActivity : ToolbarActivity() {
    override val layoutResId: Int get() = R.layout.core_activity_container

    override fun onCreateView(savedInstanceState: Bundle?) {
        val project = projectFromIntent(intent) ?: return finish()
        // A missing extra gives index 0, the first ExportFlow entry; an index outside the entries
        // throws.
        title = "${ExportFlow.entries[intent.getIntExtra("argExportFlow", 0)].name.lowercase()}: ${project.title()}"
        val buttons = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        for (format in ExportFormat.entries) buttons.addView(Button(this).apply {
            text = format.description()
            tag = format.name
            setOnClickListener {
                // A project without a url falls back to "design:" plus its id, e.g. id 42 gives
                // "design:42".
                val url = project.url ?: "design:${project.id}"
                ExportHandler.start(this@ExportActivity, project, url, format)
                DialogScreen.PROJECT_PAGES_PICKER.create().withArgs("argProject" to project.toJson(), "item" to url)
                    .show(supportFragmentManager, "pages")
            }
        })
        findViewById<FrameLayout>(R.id.container).addView(buttons)
    }
}
