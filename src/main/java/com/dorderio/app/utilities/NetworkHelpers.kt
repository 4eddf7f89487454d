package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.dorderio.app.BuildConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.LandingActivity
import com.dorderio.app.model.Project
import com.dorderio.core.util.ioContext
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

// Helpers of the network layer: session, prefs, projects, the event bus.

/** The objects registered for bus events (see BusEvent.post). */
internal val eventSubscribers = CopyOnWriteArrayList<Any>()

fun registerEvents(subscriber: Any) {
    eventSubscribers.addIfAbsent(subscriber)
}

fun unregisterEvents(subscriber: Any) {
    eventSubscribers.remove(subscriber)
}

/** Usage state of the app (last edited project, conversions, share-after-download). */
fun usagePrefs(): SharedPreferences = Dorderio.instance.getSharedPreferences("usage", Context.MODE_PRIVATE)

val usagePrefs: SharedPreferences get() = usagePrefs()

/** The signed-in user's session and settings. */
fun userPrefs(): SharedPreferences = Dorderio.instance.getSharedPreferences("user", Context.MODE_PRIVATE)

fun accessToken(): String? = userPrefs().getString("prefsKeyJwtToken", null)

fun userToken(): String = userPrefs().getString("user_token", null) ?: ""

fun userHash(): String = userPrefs().getString("user_hash", null) ?: ""

/** The workspace the user works in: the one made active, else the signed-in user's company; "" for a personal user. */
fun getCompanyId(): String = userPrefs().getString("prefsKeyActiveCompany", null) ?: userCompanyId()?.toString() ?: ""

fun userLocale(): Locale = Locale.getDefault()

fun localeTag(locale: Locale): String = locale.toLanguageTag()

fun currentAppName(): String = BuildConfig.FLAVOR

/** The flavour the user picked, if any. */
val flavour: String get() = userPrefs().getString("prefsKeyFlavors", null) ?: ""

fun userAgentHeader(): String = "${currentAppName()}/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

/** Why a session ends. */
enum class LogOutFlow { BAN, RECOVER, SILENT }

/** Ends the session: forgets the user's credentials and returns to the landing screen. */
suspend fun logOut(context: Context, flow: LogOutFlow) {
    Log.i("LogOut", "Log out: $flow")
    userPrefs().edit().remove("prefsKeyJwtToken").remove("user_token").remove("user_hash").remove("prefsKeyActiveCompany")
        .remove("prefsKeyUser").remove("prefsKeyUserId").commit()
    context.startActivity(Intent(context, LandingActivity::class.java).putExtra("argLogOutFlow", flow.name)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
}

@JvmName("logOutContext")
suspend fun Context.logOut(flow: LogOutFlow) = logOut(this, flow)

/** Reads a design as the server sends it; null when it has no id. */
fun JSONObject.toProject(flags: Int): Project? {
    val id = opt("id")?.toString() ?: return null
    return Project(
        id,
        optString("title").ifEmpty { optString("name") }.ifEmpty { null },
        optBoolean("is_pdf"),
        optLong("updated_at"),
        optString("url").ifEmpty { null },
        sharedWith = optJSONArray("permissions")?.length() ?: 0,
        json = toString()
    )
}

/** The project an intent carries in its "argProject" extra. */
fun projectFromIntent(intent: Intent): Project? =
    intent.getStringExtra("argProject")?.let { JSONObject(it) }?.let { json ->
        json.toProject(7)?.let { p -> Project(p.id, p.title, p.isPdf, p.lastModified, p.url, json.optString("path").ifEmpty { null }, p.sharedWith, p.json) }
            ?: Project(null, json.optString("title").ifEmpty { null }, json.optBoolean("is_pdf"), json.optLong("updated_at"),
                json.optString("url").ifEmpty { null }, json.optString("path").ifEmpty { null })
    }

fun projectOf(intent: Intent): Project? = projectFromIntent(intent)

/**
 * Runs [block] with the project when its file (if it has one) is still there, else with null after
 * [onFailure].
 */
suspend fun withProject(context: Context, project: Project?, onFailure: (() -> Unit)?, block: suspend (Project?) -> Unit) {
    val usable = project?.takeIf { p -> p.path == null || withContext(ioContext) { File(p.path).exists() } }
    if (usable == null) onFailure?.invoke()
    block(usable)
}

/** The MIME type of an upload with this extension. */
fun toUploadType(ext: String): String? = when (ext.lowercase()) {
    "pdf" -> "application/pdf"
    "jpg", "jpeg" -> "image/jpeg"
    "png" -> "image/png"
    "svg" -> "image/svg+xml"
    "doc" -> "application/msword"
    "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    "zip" -> "application/zip"
    else -> null
}

/** Logging for the analytics console. */
object Analytics {
    fun logEvent(event: String) {
        Log.d("Analytics", event)
    }

    fun logEventWithParams(event: String, params: Bundle) {
        Log.d("Analytics", "$event ${params.keySet().associateWith { params.get(it) }}")
    }

    fun logColored(message: String, color: String) {
        Log.d("Analytics", "$message [$color]")
    }

    /** Records the event [name] with its [params] (to the log: this build has no analytics service). */
    fun track(name: String, params: Map<String, String> = emptyMap()) {
        Log.d("Analytics", "$name $params")
    }
}
