package com.dorderio.app.activity

import android.view.View
import com.dorderio.app.activity.main.ProjectViewHolder
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.videoEditorIntent
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.gson
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.fluer.app.R

/** The video projects kept on the device, each shown by its cover; a row opens its project in the video editor. */
class VideoProjectsActivity : RecyclerActivity<MediaItem>() {
    override val currentItems: List<MediaItem>
        get() = VideoProject.file(this, "").parentFile!!.listFiles { f -> f.extension == "json" }.orEmpty()
            .sortedBy { it.name }.map { gson.fromJson(it.readText(), VideoProject::class.java) }

    override fun getItemLayout(viewType: Int) = R.layout.item_project

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<MediaItem> =
        if (viewType == emptyViewType) EmptyViewHolder(v)
        else ProjectViewHolder(this, v, "jpg").apply { view.setOnClickListener { openProject(currentPosition) } }

    /** Opens the project of row [position] in the video editor. */
    private fun openProject(position: Int) {
        val project = items.getOrNull(position) as? VideoProject ?: return
        videoEditorIntent("argProjectId" to project.id)?.let { startActivity(it) }
    }
}
