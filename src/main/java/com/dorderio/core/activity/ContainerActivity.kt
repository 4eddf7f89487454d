package com.dorderio.core.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorderio.core.R
import com.dorderio.core.base.ScreenType

/** Shows one screen: the fragment of the [ScreenType] passed as the "screen" extra, with the intent's extras as its arguments. */
open class ContainerActivity : ToolbarActivity() {

    override val layoutResId: Int get() = R.layout.core_activity_container

    /** The screen this container shows, if the intent names one. */
    val screen: ScreenType? get() = @Suppress("DEPRECATION") (intent.getSerializableExtra(EXTRA_SCREEN) as? ScreenType)

    override fun onInitialize(savedInstanceState: Bundle?) {
        val screen = screen ?: return
        supportActionBar?.setTitle(screen.title)
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(R.id.container, screen.create().apply { arguments = intent.extras }).commitNow()
    }

    /** The fragment shown in the container. */
    fun contentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

    companion object {
        const val EXTRA_SCREEN = "screen"
    }
}
