package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.MoreAppsActivity
import com.dorderio.app.model.CachedItem
import com.dorderio.app.model.Company
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Project
import com.dorderio.core.base.dpToPxInt
import com.dorderio.core.util.createIntent
import com.fluer.app.R
import org.json.JSONArray
import org.json.JSONObject

// Helpers of the create, team and onboarding screens: the user's company and plans,
// formats of the create flow, upsell entry points.

/** The signed-in user as the server last sent it (prefs "prefsKeyUser"). */
fun userJson(): JSONObject = userPrefs().getString("prefsKeyUser", null)?.let { JSONObject(it) } ?: JSONObject()

/** The user's company (workspace), if the user has one. */
fun userCompany(): Company? = userJson().optJSONObject("company")?.let { Company(it) }

fun userCompanyId(): Long? = userCompany()?.id

fun activeCompanyId(): Long? = getCompanyId().toLongOrNull()

fun companyIdString(): String = activeCompanyId()?.toString() ?: ""

fun companyId(): String = companyIdString()

fun userLanguageCode(): String? = userJson().optString("language_code").ifEmpty { null }

fun isWorkspaceMember() = activeCompanyId() != null

val isTester: Boolean get() = userJson().optBoolean("is_tester")

fun hasPermission(permission: String) = userJson().optJSONObject("permissions")?.optBoolean(permission) == true

fun isAdmin() = userJson().optBoolean("is_admin")

fun hasAutomationPlan() = userCompany()?.hasPlan("automation") == true

fun canUseTemplateAutomation() = isWorkspaceMember() && hasAutomationPlan()

/** Whether the create flow offers automation at all (workspaces only). */
fun supportsAutoCreate() = isWorkspaceMember()

/** Formats outside the user's plan are shown locked unless the plan unlocks all of them. */
fun hasLockedFormats() = userCompany()?.hasPlan("all_formats") != true

fun hasPrintables() = userCompany()?.hasPlan("printables") == true

fun usesPrintShop() = userCompany()?.hasPlan("print_shop") == true

/** Whether the public formats of the app are offered next to the company's own. */
fun showsDorderioFormats() = userJson().optBoolean("shows_public_formats", true)

/** Whether the create flow runs on the home screen (rather than from the editor). */
fun isOnHome() = userPrefs().getBoolean("prefsKeyCreateOnHome", false)

/** Remote feature flags of the create flow. */
object FeatureFlags {
    /** Campaigns shown as a grid of templates on home; null when the flag is not set. */
    val gridCampaignKeys: Collection<String>?
        get() = userPrefs().getString("prefsKeyGridCampaignKeys", null)?.split(',')?.filter { it.isNotEmpty() }
}

/** The app's micro apps, each with the campaigns it serves. */
enum class MicroApp(val keys: Collection<String>) {
    CERT(listOf("CERTIFICATES", "DIPLOMAS"))
}

/** Other apps of the maker. */
enum class App(val packageName: String) {
    YOUTUBE("com.google.android.youtube"),
    DORDERIO("com.dorderio.app"),
    DORDERIO_PRO("com.dorderio.pro"),
    WATTPAD("wp.wattpad"),
    FLUER("com.fluer.app");

    fun isInstalled(context: Context) = runCatching { context.packageManager.getPackageInfo(packageName, 0) }.isSuccess
}

/** What a format tab shows. */
class TabInfo(val icon: Int, val title: String, val tooltip: String?, val subtitle: String?) {
    companion object {
        fun from(format: LayoutFormat) = TabInfo(
            if (format.isPrint) R.drawable.ic_insert_drive_file_24dp else 0,
            format.name,
            format.description.takeIf { it.isNotEmpty() && it != format.name },
            if (format.width > 0) "${format.width}x${format.height}${format.unit}" else null
        )
    }
}

/** Template automations (auto-create) running for the user's campaigns. */
object TemplateAutomation {
    /** Shows the progress of automations that were running when the screen was left. */
    fun resume(activity: Activity, progressScreenOnUiThread: Boolean) {
        val running = userPrefs().getString("prefsKeyAutomatingCampaign", null) ?: return
        logColored("Resuming automation of $running (ui: $progressScreenOnUiThread) in ${activity.localClassName}")
    }

    private fun logColored(message: String) = android.util.Log.i("TemplateAutomation", message)
}

/** The user's own formats, stored as JSON in prefs. */
fun loadCustomFormats(): List<LayoutFormat> {
    val array = JSONArray(userPrefs().getString("prefsKeyCustomFormats", null) ?: "[]")
    return List(array.length()) { LayoutFormat(array.getJSONObject(it)).apply { isCustom = true } }
}

fun customFormatsCampaign(formats: List<LayoutFormat>) =
    CachedItem("CUSTOM_FORMATS", Dorderio.instance.getString(R.string.custom)).also { campaign ->
        campaign.formats = formats.onEach { it.campaign = campaign }
    }

/** The print formats of [campaigns], each keeping its campaign; the collections only with [showAll]. */
fun printableFormats(campaigns: List<CachedItem>, showAll: Boolean): List<LayoutFormat> =
    campaigns.filter { showAll || !it.isCollection }.flatMap { campaign -> campaign.formats.filter { it.isPrint }.onEach { it.campaign = campaign } }

fun printablesCampaign(formats: List<LayoutFormat>) = CachedItem("PRINTABLE_FORMATS", Dorderio.instance.getString(R.string.printables)).also {
    it.formats = formats
}

/** The project passed to the screen as JSON ("argProject"). */
fun Bundle.projectArgument(): Project? = getString("argProject")?.let { JSONObject(it).toProject(7) }

/** The project being edited was deleted: tells the user and closes the screen. */
fun Fragment.handleMissingProject() {
    activity?.let {
        android.widget.Toast.makeText(it, R.string.the_selected_file_seems_to_be_missing, android.widget.Toast.LENGTH_LONG).show()
        it.finish()
    }
}

/** Asks the user to upgrade for [reason]: the upgrade screen, as [showUpgradePrompt] opens it. */
fun Activity?.openUpgrade(reason: String) = showUpgradePrompt(reason)

/** Offers an upgrade for [reason]; the screen closes with it when [finishOnClose]. */
fun Activity?.offerUpgrade(reason: String, finishOnClose: Boolean) {
    this ?: return
    openUpgrade(reason)
    if (finishOnClose) finish()
}

fun Fragment.openAutomationUpsell() = activity.openUpgrade("Automation upsell")

/** Fills a shape drawable with [color] and an optional [strokeDp] outline of the same colour. */
fun GradientDrawable.applyColor(color: Int, strokeDp: Int, context: Context?, mutate: Boolean) {
    if (mutate) mutate()
    setColor(color)
    if (strokeDp > 0 && context != null) setStroke(dpToPxInt(strokeDp), color)
}

/** The parsed SVG, or null when it is no valid SVG. */
fun com.pixplicity.sharp.Sharp.parseOrNull(): com.pixplicity.sharp.SharpPicture? =
    try {
        sharpPicture
    } catch (e: com.pixplicity.sharp.SvgParseException) {
        null
    }
