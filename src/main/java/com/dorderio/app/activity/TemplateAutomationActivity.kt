package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ToolbarActivity
import com.fluer.app.R

/**
 * Starts the template automation (auto-create) of a campaign: extras "argCampaignId", "argCompanyId"
 * and "text" (the campaign's name). The running automation is remembered so screens can resume it.
 */
class TemplateAutomationActivity : ToolbarActivity() {
    override val layoutResId: Int get() = com.dorderio.core.R.layout.core_activity_container

    override fun onInitialize(savedInstanceState: Bundle?) {
        title = getString(R.string.auto_create_s, intent.getStringExtra("text").orEmpty())
        if (savedInstanceState == null)
            userPrefs().edit().putString("prefsKeyAutomatingCampaign", "${intent.getLongExtra("argCompanyId", 0L)}/${intent.getLongExtra("argCampaignId", 0L)}").apply()
    }
}
