package com.dorderio.core.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.dorderio.app.model.BusEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.core.R
import com.dorderio.core.fragment.ScreenFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar

/**
 * The base of the app's screens: sets [layoutResId] as content, takes its toolbar as action bar,
 * follows the app bar offset and hands back presses to the screen fragments that can go back.
 */
abstract class ToolbarActivity : AppCompatActivity(), AppBarLayout.OnOffsetChangedListener {

    /** True between onResume and onPause. */
    var active = false
        private set

    abstract val layoutResId: Int

    val isRunning: Boolean get() = active

    /** A second line under the screen's title (progress of work for the screen). */
    var toolbarTitle: CharSequence?
        get() = supportActionBar?.subtitle
        set(value) {
            supportActionBar?.subtitle = value
        }

    open val logTag: String get() = javaClass.simpleName

    val appBar: AppBarLayout? get() = findViewById(R.id.appBar)

    val coordinatorLayout: View? get() = findViewById(R.id.coordinator)

    /** The view a snackbar is shown in. */
    open val snackbarParent: View? get() = coordinatorLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        findViewById<Toolbar>(R.id.toolbar)?.let(::setSupportActionBar)
        appBar?.addOnOffsetChangedListener(this)
        onBackPressedDispatcher.addCallback(this) {
            if (!handleBackPressed()) {
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }
        onCreateView(savedInstanceState)
        onInitialize(savedInstanceState)
    }

    /** Shows or hides the toolbar ([View.VISIBLE], [View.GONE]). */
    fun setToolbarVisibility(visibility: Int) {
        findViewById<View>(R.id.toolbar)?.visibility = visibility
    }

    /**
     * Shows [title] on a [color] strip with the button [actionText], which runs [actionView]: a
     * snackbar that stays until its button is used. Returns it; null where there is no place for it.
     */
    open fun setToolbarAction(title: Int, color: Int, actionText: Int, actionView: () -> Unit): Any? {
        val parent = snackbarParent ?: findViewById(android.R.id.content) ?: return null
        return Snackbar.make(parent, title, Snackbar.LENGTH_INDEFINITE).setBackgroundTint(color)
            .setAction(actionText) { actionView() }.also { it.show() }
    }

    /** Handles a back press inside the screen; false lets the default back handling run. */
    open fun handleBackPressed(): Boolean {
        if (!canHandleBack()) return false
        goBack()
        return true
    }

    /** True while the screen runs work that it must not be left during. */
    open fun isBusy(): Boolean = false

    /** Starts [intent] and then runs [then], unless the screen [isBusy]. */
    fun launchActivity(intent: Intent, then: () -> Unit) {
        if (isBusy()) return
        startActivity(intent)
        then()
    }

    fun showDialog(fragment: DialogFragment) = fragment.show(supportFragmentManager, fragment.javaClass.simpleName)

    /** Receives the app's bus events on the main thread. */
    open fun onEventMainThread(e: BusEvent) {}

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setUpViews(savedInstanceState)
    }

    /** Called once the whole of onCreate has run, to set up the views with what it prepared. */
    open fun setUpViews(savedInstanceState: Bundle?) {}

    /** Called once the content view is set, to set up its views. */
    open fun onCreateView(savedInstanceState: Bundle?) {}

    /** Called after [onCreateView], to fill the screen. */
    open fun onInitialize(savedInstanceState: Bundle?) {}

    override fun onResume() {
        super.onResume()
        active = true
    }

    override fun onPause() {
        active = false
        super.onPause()
    }

    override fun onDestroy() {
        appBar?.removeOnOffsetChangedListener(this)
        super.onDestroy()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        updateToolbarElevation()
    }

    /** Lifts the toolbar while [shouldElevateToolbar]. */
    fun updateToolbarElevation() {
        appBar?.elevation = if (shouldElevateToolbar()) ELEVATION else 0f
    }

    /** The toolbar is lifted while the content under it is scrolled. */
    open fun shouldElevateToolbar(): Boolean = screenFragments().any { it.isContentScrolled() }

    /** Re-applies the toolbar state, e.g. after the content changed. */
    open fun onToolbarUpdated() = updateToolbarElevation()

    open fun updateLayout() {
        onToolbarUpdated()
        findViewById<View>(android.R.id.content).requestLayout()
    }

    /** True while the screen shows its refresh spinner. */
    open fun isLoading(): Boolean = (findViewById<View>(R.id.srl) as? SwipeRefreshLayout)?.isRefreshing == true

    /** The fragment pushed on top of the content, if any. */
    fun topFragment(): Fragment? =
        if (supportFragmentManager.backStackEntryCount == 0) null else supportFragmentManager.fragments.lastOrNull()

    /** True when a back press stays inside this screen. */
    open fun canGoBack(): Boolean = topFragment() != null || screenFragments().any { it.canGoBack() }

    open fun canHandleBack(): Boolean = canGoBack()

    /** Goes back one step inside the screen: the top fragment first, else a screen fragment. */
    open fun goBack() {
        if (topFragment() != null) supportFragmentManager.popBackStack()
        else screenFragments().firstOrNull { it.canGoBack() }?.goBack()
    }

    private fun screenFragments() = supportFragmentManager.fragments.filter { it is ScreenFragment && it.isResumed }.map { it as ScreenFragment }

    private companion object {
        const val ELEVATION = 8f
    }
}
