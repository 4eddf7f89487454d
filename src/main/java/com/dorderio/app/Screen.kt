package com.dorderio.app

import androidx.fragment.app.Fragment
import com.dorderio.app.fragments.ColorPicker
import com.dorderio.app.fragments.CreditPacks
import com.dorderio.app.fragments.ProjectPagesPicker
import com.dorderio.app.fragments.Team
import com.dorderio.app.fragments.Upgrade
import com.dorderio.app.fragments.create.AddFormat
import com.dorderio.app.fragments.create.Create
import com.dorderio.app.fragments.create.Formats
import com.dorderio.app.fragments.create.MediaSourcePicker
import com.dorderio.app.fragments.create.Templates
import com.dorderio.app.fragments.editor.PageOrder
import com.dorderio.app.fragments.library.BrandKitFolders
import com.dorderio.app.fragments.editor.StockLicensePayment
import com.dorderio.app.fragments.tour.BusinessOnboardingEmployees
import com.dorderio.app.fragments.tour.BusinessOnboardingIntro
import com.dorderio.app.fragments.tour.SetupLead
import com.dorderio.app.fragments.tour.SetupPlaceholdersColors
import com.dorderio.core.base.ScreenType
import com.fluer.app.R

/** The app's screens: each makes its fragment, shown by a pager, by a container (ContainerActivity's "screen" extra) or by the editor's pull-out. */
enum class Screen(private val fragment: () -> Fragment) : ScreenType {
    CREDIT_PACKS({ CreditPacks() }),
    LICENSE_PAYMENT({ StockLicensePayment() }),
    /** The subscription upgrade ("argReason": what asked for it). */
    UPGRADE(::Upgrade),

    /** The editor's animations pull-out: an empty panel the editor page draws its animation controls over. */
    PULL_OUT_ANIMATIONS(::Fragment),
    FORMATS(::Formats),
    CREATE(::Create),
    TEMPLATES(::Templates),
    GRID_TEMPLATES(::Templates),
    BLANK(::Templates),
    TEAM(::Team),
    PAGE_ORDER(::PageOrder),
    MEDIA_SOURCE_PICKER(::MediaSourcePicker),
    BUSINESS_ONBOARDING_EMPLOYEES(::BusinessOnboardingEmployees),
    BUSINESS_ONBOARDING_INTRO(::BusinessOnboardingIntro),
    SETUP_PLACEHOLDERS_COLORS(::SetupPlaceholdersColors),
    /** A colour for the placeholder "key" ("argSelectedColor", "argColors", "argDisableNoColorOption"), given back as "argColor". */
    COLOR_PICKER(::ColorPicker),

    /** The editor's page-order pull-out. */
    PULL_OUT_PAGE_ORDER(::PageOrder),

    /** The brand kit's folders of one content type ("argIndex": BrandKitAssetType ordinal, "argBrandKitContext"). */
    BRAND_KIT_FOLDERS(::BrandKitFolders);

    override fun create(): Fragment = fragment()

    override val title: Int get() = when (this) {
        CREDIT_PACKS -> R.string.screen_credit_packs
        LICENSE_PAYMENT -> R.string.screen_license_payment
        UPGRADE -> R.string.screen_upgrade
        PULL_OUT_ANIMATIONS -> R.string.screen_animations
        FORMATS -> R.string.screen_formats
        CREATE -> R.string.screen_create
        TEMPLATES, GRID_TEMPLATES -> R.string.screen_templates
        BLANK -> R.string.screen_blank
        TEAM -> R.string.screen_team
        PAGE_ORDER, PULL_OUT_PAGE_ORDER -> R.string.screen_page_order
        MEDIA_SOURCE_PICKER -> R.string.screen_media_source
        BUSINESS_ONBOARDING_EMPLOYEES -> R.string.screen_business_employees
        BUSINESS_ONBOARDING_INTRO -> R.string.screen_business_intro
        SETUP_PLACEHOLDERS_COLORS -> R.string.screen_placeholder_colors
        COLOR_PICKER -> R.string.screen_color_picker
        BRAND_KIT_FOLDERS -> R.string.screen_brand_kit_folders
    }
}

/** The app's dialog screens. */
enum class DialogScreen(private val fragment: () -> androidx.fragment.app.DialogFragment) {
    SETUP_LEAD(::SetupLead),
    ADD_FORMAT(::AddFormat),
    PROJECT_PAGES_PICKER(::ProjectPagesPicker);

    fun create() = fragment()
}

/** Analytics parameters from alternating keys and values. */
fun analyticsParams(vararg keyValues: String): Map<String, String> =
    keyValues.toList().chunked(2).associate { it[0] to it.getOrElse(1) { "" } }
