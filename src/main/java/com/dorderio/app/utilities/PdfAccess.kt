package com.dorderio.app.utilities

import android.os.Bundle
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.intentFor
import com.dorderio.dynamic.ProUnlockedListener
import com.dorderio.dynamic.PspdfCoordinator
import com.dorderio.dynamic.PspdfDocument
import android.graphics.drawable.Animatable
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

// The plan and credit state the PDF features check. Purchases write it (billing); nothing
// here grants anything.

/** The user has the Pro+ plan. */
fun hasProPlan(): Boolean = userPrefs().getBoolean(AppConfig.prefsProPlus, false)

/** A subscription is paid until a time still ahead. */
fun hasSubscription(): Boolean = userPrefs().getLong(AppConfig.prefsSubscriptionExpiration, 0L) > System.currentTimeMillis()

/** Pro is unlocked, which lets the user unlock protected PDFs. */
fun canUnlockPdf(): Boolean = userPrefs().getBoolean(AppConfig.prefsProUnlocked, false)

/** The user's plan unlocks PDFs by itself. */
fun isPdfUnlockedByPlan(): Boolean = userPrefs().getBoolean(AppConfig.prefsPdfUnlocked, false)

/** The user has credits left. */
fun hasCredits(): Boolean = userPrefs().getInt(AppConfig.prefsCredit, 0) > 0

/** Credits the full PDF editor may spend on a document (remote config, 1 by default). */
fun getCreditCost(): Int = Dorderio.getRootJson()?.optJSONObject("pdf")?.optInt("credit_cost", 1) ?: 1

/** PDFs can be imported into editable designs (remote config, on by default). */
fun isPdfImportAvailable(): Boolean = Dorderio.getRootJson()?.optJSONObject("pdf")?.optBoolean("import_available", true) ?: true

/** The bus subscriber that tells one [ProUnlockedListener] of [AppConfig.cmdNotifyProUnlocked]. */
internal class ProUnlockedSubscriber(private val listener: ProUnlockedListener) {
    fun onEventMainThread(event: BusEvent) {
        if (event.command == AppConfig.cmdNotifyProUnlocked) listener.onProUnlocked()
    }
}

private val proUnlockedSubscribers = HashMap<ProUnlockedListener, ProUnlockedSubscriber>()

fun addProUnlockedListener(listener: ProUnlockedListener) {
    if (!proUnlockedSubscribers.containsKey(listener))
        registerEvents(ProUnlockedSubscriber(listener).also { proUnlockedSubscribers[listener] = it })
}

fun removeProUnlockedListener(listener: ProUnlockedListener) {
    proUnlockedSubscribers.remove(listener)?.let(::unregisterEvents)
}

/** This string's HTML markup as styled text. */
fun String.formatAsHtml(): CharSequence = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** Stops and removes the progress indicator shown at the end of this text. */
fun TextView.hideProgress() {
    val drawables = compoundDrawablesRelative
    (drawables[2] as? Animatable)?.stop()
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], null, drawables[3])
}

/** The sizes a page preview is rendered in; each has its own file. */
enum class RenderSize { THUMBNAIL, PREVIEW, FULL }

/** Opens the upgrade screen; [source] tells analytics what asked for it. */
fun android.app.Activity?.showUpgradePrompt(source: String) {
    this ?: return
    Analytics.logEventWithParams("Showed upgrade prompt", Bundle().apply { putString("source", source) })
    userPrefs().edit().putBoolean(AppConfig.prefsSeenUpgradeScreen, true).apply()
    startActivity(intentFor(ContainerActivity::class.java, ContainerActivity.EXTRA_SCREEN to Screen.UPGRADE, "argReason" to source))
}

/** Offers to import [document] into an editable design when the plan or credits allow it, else the upgrade. */
fun ToolbarActivity?.showPdfImportOrUpgrade(fromViewer: Boolean, document: PspdfDocument) {
    if (isPdfImportAvailable() && (hasProPlan() || hasCredits()))
        BusEvent(AppConfig.cmdShowPdfImportOptions, document, text = if (fromViewer) "viewer_screen" else "tools_screen").post()
    else
        showUpgradePrompt("PDF import")
}

/** Asks for the PDF tools on [document]: the full editor when [editEverything]. */
fun ToolbarActivity?.openPdfTools(document: PspdfDocument, source: String, editEverything: Boolean) {
    BusEvent(AppConfig.cmdStartPdfEdit, document, number = if (editEverything) 1 else 0, text = source).post()
}

/** Opens [project]'s PDF in the viewer of this activity. */
fun ToolbarActivity?.openPdf(project: Project) {
    val activity = this ?: return
    activity.lifecycleScope.launch { PspdfCoordinator.open(activity, project) }
}
