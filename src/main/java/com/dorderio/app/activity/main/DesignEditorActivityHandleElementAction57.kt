package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.extractYouTubeId
import com.dorderio.core.util.openUrl

// Opens the video in the YouTube app when it is installed, otherwise on the website
suspend fun DesignEditorActivity.openYouTubeVideo(item: ElementAction) {
    // The stored url is wrapped in a youtu.be address so the extractor can pull out the id.
    val youTubeId = extractYouTubeId("www.youtu.be/${item.element.url}")
    openUrl((if (App.YOUTUBE.isInstalled(this)) "vnd.youtube:" else "https://www.youtube.com/watch?v=") + youTubeId)
}
