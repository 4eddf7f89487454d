package com.dorderio.core.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.core.R
import com.dorderio.core.base.ActivityFragmentHost
import com.dorderio.core.base.ScreenType
import com.dorderio.core.util.findToolbarActivity
import com.dorderio.core.util.isReady
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar

/**
 * A screen of the app: inflates its layout, tells its subclass when the content is created and
 * when it becomes visible to the user, and says whether it can go back a step itself. Shown in a
 * container or pager it is a plain fragment; shown with show() it is a dialog.
 */
abstract class ScreenFragment : Fragment() {

    var paused = true
        private set
    var destroyed = true
        private set

    /** False while the fragment is a pager page that is not selected. */
    var userVisible = true
        private set

    open val name: String? get() = javaClass.simpleName

    /** The screen this fragment is, when a container shows it by its [ScreenType]. */
    open val screen: ScreenType? get() = null

    /** True when the screen fills its own activity (a container shows nothing else). */
    open val isActivity: Boolean get() = false

    open val analyticsParams: Map<String, String>? get() = null

    /** Logs that the user opened the screen [viewName]. */
    fun logView(viewName: String) {
        Log.d("Analytics", "view $viewName ${analyticsParams.orEmpty()}")
    }

    val isTablet: Boolean get() = resources.configuration.smallestScreenWidthDp >= 600
    val isLargeTablet: Boolean get() = resources.configuration.smallestScreenWidthDp >= 720

    fun isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    open val layoutId: Int get() = getLayoutResId()

    open fun getLayoutResId(): Int = layoutId

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        destroyed = false
        onCreateView(savedInstanceState)
        onContentCreated(savedInstanceState)
    }

    /** Called once the layout is inflated, to set up its views. */
    open fun onCreateView(savedInstanceState: Bundle?) {}

    /** Called after [onCreateView], to fill the screen. */
    open fun onContentCreated(savedInstanceState: Bundle?) {}

    override fun onResume() {
        super.onResume()
        paused = false
        if (userVisible) onShown()
    }

    override fun onPause() {
        paused = true
        super.onPause()
    }

    override fun onDestroyView() {
        destroyed = true
        super.onDestroyView()
    }

    @Deprecated("Pager pages still get the hint from their adapter")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        @Suppress("DEPRECATION")
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisible == isVisibleToUser) return
        userVisible = isVisibleToUser
        onUserVisibleHintChanged(isVisibleToUser)
        // Before the view exists onContentCreated reads userVisible instead.
        if (view != null) onVisibilityChanged(isVisibleToUser)
    }

    open fun onUserVisibleHintChanged(isVisibleToUser: Boolean) {}

    open fun onVisibilityChanged(isVisibleToUser: Boolean) {}

    /** The screen is now in front of the user. */
    fun onShown() {
        if (isResumed) onScreenVisible()
    }

    open fun onScreenVisible() {
        findToolbarActivity()?.onToolbarUpdated()
    }

    open fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {}

    open fun getAppBarLayout(): AppBarLayout? = findToolbarActivity()?.appBar

    /** The pager this screen is a page of, if any. */
    fun getParentHost(): ActivityFragmentHost? = parentFragment as? ActivityFragmentHost ?: activity as? ActivityFragmentHost

    /** Runs [block] now when the view is ready, else once it is laid out. */
    fun runWhenReady(block: () -> Unit) {
        if (isReady) block() else view?.post { if (isReady) block() }
    }

    /** Shows or hides the toolbar: the screen's own, else its activity's. */
    open fun setToolbarVisibility(visibility: Int) {
        if (hasOwnToolbar()) view?.findViewById<View>(R.id.toolbar)?.visibility = visibility
        else findToolbarActivity()?.setToolbarVisibility(visibility)
    }

    /** As [ToolbarActivity.setToolbarAction], on the screen's own toolbar; null when it has none. */
    open fun setToolbarAction(title: Int, color: Int, actionText: Int, actionView: () -> Unit): Any? {
        val parent = view?.takeIf { hasOwnToolbar() } ?: return null
        return Snackbar.make(parent, title, Snackbar.LENGTH_INDEFINITE).setBackgroundTint(color)
            .setAction(actionText) { actionView() }.also { it.show() }
    }

    open fun isAppBarVisible() = true

    open fun hasOwnToolbar() = false

    open fun shouldShowToolbar() = !hasOwnToolbar()

    open val scrollableView: View? get() = null

    open fun isContentScrolled(): Boolean = scrollableView?.canScrollVertically(-1) == true

    open fun scrollToTop() {
        scrollableView?.scrollTo(0, 0)
    }

    /** True while the screen shows its refresh spinner. */
    open fun isLoading(): Boolean = (view?.findViewById<View>(R.id.srl) as? SwipeRefreshLayout)?.isRefreshing == true

    open fun updateLayout() {
        view?.requestLayout()
    }

    fun setProgressVisibility(visibility: Int) {
        view?.findViewById<View>(R.id.progressMain)?.visibility = visibility
    }

    /** True when a back press stays inside this screen: it has a child back stack. */
    open fun canGoBack(): Boolean = isAdded && childFragmentManager.backStackEntryCount > 0

    open fun goBack() {
        childFragmentManager.popBackStack()
    }
}
