package com.dorderio.app

import androidx.fragment.app.Fragment
import com.dorderio.core.base.ScreenType

/** The app's screens: each makes its fragment, shown by a pager, a container or the editor's pull-out. */
enum class Screen(private val fragment: () -> Fragment) : ScreenType {
    /** The editor's animations pull-out: an empty panel the editor page draws its animation controls over. */
    PULL_OUT_ANIMATIONS(::Fragment);

    override fun create(): Fragment = fragment()
}
