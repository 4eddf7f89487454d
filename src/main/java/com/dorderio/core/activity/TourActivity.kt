package com.dorderio.core.activity

import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.internal.GeneratedComponentManager

/** The base of the screens that open the app (landing and tour pages). */
open class TourActivity : AppCompatActivity() {
    /** Injects the screen's dependencies; the Hilt subclass overrides it. */
    open fun inject() {}

    /** The application's dependency component, which injects this screen. */
    fun generatedComponent(): Any = (application as GeneratedComponentManager<*>).generatedComponent()
}
