package com.dorderio.app.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.dorderio.app.utilities.App
import com.dorderio.core.activity.ToolbarActivity

/** Points to another app of the maker (extra "index": an [App] ordinal): opens it, or its store page. */
class MoreAppsActivity : ToolbarActivity() {
    override val layoutResId: Int get() = com.dorderio.core.R.layout.core_activity_container

    val app: App get() = App.values()[intent.getIntExtra("index", App.FLUER.ordinal)]

    override fun onInitialize(savedInstanceState: Bundle?) {
        title = app.name
        val launch = packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}"))
        if (savedInstanceState == null && launch.resolveActivity(packageManager) != null)
            startActivity(launch)
    }
}
