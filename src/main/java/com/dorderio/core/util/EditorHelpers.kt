package com.dorderio.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.widget.Toast
import android.app.Activity
import android.app.AlertDialog
import com.dorderio.app.AppConfig
import com.dorderio.app.model.ElementType
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.MethodType
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Helpers of the design editor.

val mainDispatcher: CoroutineDispatcher get() = Dispatchers.Main

/** Logs [message] at error level (a log line, not a failure). */
fun error(message: String) {
    Log.e("Dorderio", message)
}

fun report(message: String) = ErrorReporter.report(message)

val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

@Suppress("DEPRECATION")
fun isOnline(context: Context): Boolean = context.connectivityManager.activeNetworkInfo?.isConnected == true

fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)

fun InputStream.readStream(): String = use { it.readBytes().decodeToString() }

/** Runs [block] on the main thread with the holder's target, if it still exists. */
suspend fun <T> CoroutineScopeHolder<T>.withHolder(block: T.() -> Unit) {
    withContext(Dispatchers.Main) { reference.get()?.block() }
}

/** The key the editor files an element type's restrictions under. */
fun elementKey(type: ElementType): String = type.name

/** The editor's web page as the site serves it to the signed-in user. */
suspend fun Context.loadWebString(): String {
    val (page, response) = ApiImpl(this).callEndpoint(null, MethodType.GET, AppConfig.websiteUrl, AppConfig.editorPath,
        null, null, false, false, false, false)
    return page ?: throw IOException("Editor page: HTTP ${response.code}")
}

object ToastUtils {
    fun showToast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()

    fun toast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

    fun show(context: Context, text: Int) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

    fun show(view: android.view.View, textRes: Int) = Toast.makeText(view.context, textRes, Toast.LENGTH_LONG).show()

    fun showToast(fragment: androidx.fragment.app.Fragment, id: Int) = fragment.toast(id)

    fun toast(fragment: androidx.fragment.app.Fragment, id: Int) = fragment.toast(id)
}

object DialogHelper {
    fun createDialog(activity: Activity, message: Int, title: Int, init: DialogBuilder.() -> Unit): AlertDialog.Builder =
        DialogBuilder(activity).apply { builder.setMessage(message).setTitle(title) }.apply(init).builder

    fun alert(activity: Activity, message: String, title: String, init: (DialogBuilder) -> Unit): AlertDialog.Builder =
        DialogBuilder(activity).apply { builder.setMessage(message).setTitle(title) }.also(init).builder

    fun createAlert(activity: Activity, message: String, title: String, init: (DialogBuilder) -> Unit) = alert(activity, message, title, init)

    /**
     * Shows the dialog; [keys] name its positive, negative and neutral buttons for UI tests. Null when the
     * activity is already finishing.
     */
    fun show(builder: AlertDialog.Builder, vararg keys: String): AlertDialog? {
        if (findActivity(builder.context)?.isFinishing == true) return null
        return builder.show().also { dialog ->
            keys.zip(listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL))
                .forEach { (key, which) -> dialog.getButton(which)?.tag = key }
        }
    }

    fun showDialogWithKeys(builder: AlertDialog.Builder, vararg keys: String): AlertDialog? = show(builder, *keys)

    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is android.content.ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }
}

/** An intent for [cls] with [params] as its extras. */
fun newIntent(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): android.content.Intent = context.intentFor(cls, *params)
