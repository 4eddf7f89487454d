/*
 * Home opens with the create screen and builds its drawer from the entries table. onCreate sets
 * the create-on-home flag and the screen extra before the base class runs. onCreateView then fills
 * the drawer frame with one list row per entry and links a drawer toggle to the toolbar. A tapped
 * row closes the drawer and starts the intent its entry builds at that moment.
 */
package com.dorderio.app.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.util.intentFor
import com.fluer.app.R

/**
 * Home: the create screen ([Screen.CREATE], with create-on-home set), and in the drawer each screen that
 * no other screen opens.
 */
class HomeActivity : DrawerActivity() {

    /** The drawer's entries: each label with the screen it opens. */
    private val entries: List<Pair<Int, () -> Intent>> = listOf(
        R.string.credit_packs to { screen(Screen.CREDIT_PACKS) },
        R.string.team to { screen(Screen.TEAM) },
        R.string.brand_kit_logos to { brandKitFolders(BrandKitAssetType.LOGO) },
        R.string.brand_kit_texts to { brandKitFolders(BrandKitAssetType.TEXT) },
        R.string.brand_kit_images to { brandKitFolders(BrandKitAssetType.IMAGE) },
        R.string.brand_kit_videos to { brandKitFolders(BrandKitAssetType.VIDEO) },
        R.string.brand_kit_icons to { brandKitFolders(BrandKitAssetType.ICON) },
        R.string.brand_kit_colors to { brandKitFolders(BrandKitAssetType.COLOR) },
        R.string.business_onboarding to { screen(Screen.BUSINESS_ONBOARDING_EMPLOYEES) },
        R.string.placeholder_colors to { screen(Screen.SETUP_PLACEHOLDERS_COLORS) },
        R.string.video_projects to { intentFor<VideoProjectsActivity>() },
    )

    /**
     * Every container screen goes through here: the screen travels as EXTRA_SCREEN, followed by
     * any extra pairs given.
     */
    private fun screen(screen: Screen, vararg params: Pair<String, Any?>) =
        intentFor<ContainerActivity>(ContainerActivity.EXTRA_SCREEN to screen, *params)

    /**
     * The folder screen gets the asset type's ordinal as "argIndex", so reordering
     * BrandKitAssetType changes which folder each entry opens.
     */
    private fun brandKitFolders(type: BrandKitAssetType) = screen(Screen.BRAND_KIT_FOLDERS, "argIndex" to type.ordinal)

    override fun onCreate(savedInstanceState: Bundle?) {
        userPrefs().edit().putBoolean("prefsKeyCreateOnHome", true).apply()
        // This overwrites any screen the caller passed. It is set before super.onCreate, so the
        // intent already names CREATE when the base class's creation runs.
        intent.putExtra(ContainerActivity.EXTRA_SCREEN, Screen.CREATE)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        val list = ListView(this).apply {
            // Labels are mapped in entries order, so a row's position is also its index into
            // entries.
            adapter = ArrayAdapter(this@HomeActivity, android.R.layout.simple_list_item_1, entries.map { getString(it.first) })
            setOnItemClickListener { _, _, position, _ ->
                drawerLayout.closeDrawer(GravityCompat.START)
                // The intent is built only now, by the entry's lambda, not when the list is made.
                startActivity(entries[position].second())
            }
        }
        findViewById<FrameLayout>(R.id.drawer).addView(list)
        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state.
        ActionBarDrawerToggle(this, drawerLayout, findViewById<Toolbar>(R.id.toolbar), R.string.open_menu, R.string.close_menu)
            .also(drawerLayout::addDrawerListener).syncState()
    }
}
