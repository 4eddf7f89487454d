package com.dorderio.core.activity

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.dorderio.core.R

/** A container with a navigation drawer at its start edge; back closes an open drawer first. */
open class DrawerActivity : ContainerActivity() {

    override val layoutResId: Int get() = R.layout.core_activity_drawer

    val drawerLayout: DrawerLayout get() = findViewById(R.id.drawerLayout)

    override fun canHandleBack() = drawerLayout.isDrawerOpen(GravityCompat.START) || super.canHandleBack()

    override fun goBack() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START, false)
        else super.goBack()
    }
}
