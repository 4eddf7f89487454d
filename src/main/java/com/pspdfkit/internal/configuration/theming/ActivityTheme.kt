package com.pspdfkit.internal.configuration.theming

import android.content.Context

/**
 * A utility class to obtain the theme configurations for views. This class will provide lazy access to
 * themeable user interface components so that components are only created when they are used.
 */
internal class ActivityTheme(val context: Context) {

    /**
     * A lazy-loaded [MainToolbarStyle] instance.
     */
    val mainToolbarStyle: MainToolbarStyle by lazy {
        // Built on first read and cached; Kotlin's default lazy is synchronized, so concurrent
        // first reads still share one instance.
        MainToolbarStyle(context)
    }

    /**
     * A lazy-loaded [ContextualToolbarStyle] instance.
     */
    val contextualToolbarTheme: ContextualToolbarStyle by lazy {
        ContextualToolbarStyle(context)
    }
}
