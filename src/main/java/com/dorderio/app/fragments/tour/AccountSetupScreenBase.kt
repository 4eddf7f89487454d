package com.dorderio.app.fragments.tour

import android.content.Intent
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.activity.ToolbarActivity

/** A step of the account setup, shown in its own screen; it opens the next screens and dialogs itself. */
interface AccountSetupScreenBase {
    val screen: Screen
    val screenName: String
    var enabled: Boolean
    val toolbarActivity: ToolbarActivity?
    val extraStepShown: Boolean get() = false

    fun hideNavigation()

    fun setNavigationVisible(visible: Boolean) {
        toolbarActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(visible)
    }

    fun getInitialTitle(): String = toolbarActivity?.title?.toString().orEmpty()

    fun isIdle(): Boolean = enabled

    fun getStepCount(): Int

    fun hasExtraStep(): Boolean = false

    /** This step is now the current one. */
    fun onNextStep() {
        toolbarActivity?.setTitle(screen.title)
    }

    fun onShowDialog(dialog: DialogScreen) {
        val activity = toolbarActivity ?: return
        dialog.create().show(activity.supportFragmentManager, dialog.name)
    }

    fun onShowScreen(screen: Screen) {
        val activity = toolbarActivity ?: return
        activity.startActivity(Intent(activity, ContainerActivity::class.java).putExtra(ContainerActivity.EXTRA_SCREEN, screen))
    }
}
