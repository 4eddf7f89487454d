package com.dorderio.core.util

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.TooltipCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ToolbarActivity
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

// Helpers of the create, team and onboarding screens.

val backgroundDispatcher: CoroutineDispatcher get() = Dispatchers.Default
val fileDispatcher: CoroutineDispatcher get() = Dispatchers.IO

/** Starts [block] on the main thread: at once (up to its first suspension) when called there, else posted to it. */
fun CoroutineScope.launchUiNow(block: suspend CoroutineScope.() -> Unit): Job =
    launch(Dispatchers.Main.immediate, if (Looper.myLooper() == Looper.getMainLooper()) CoroutineStart.UNDISPATCHED else CoroutineStart.DEFAULT, block)

/** Runs [block] in the background in [scope]. */
fun launchAsync(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launch(backgroundDispatcher, block = block)

suspend fun onUiThread(block: () -> Unit) = withContext(Dispatchers.Main) { block() }

/** The fragment's arguments, made when it has none. */
val Fragment.args: Bundle get() = arguments ?: Bundle().also { arguments = it }

fun Fragment.setArguments(vararg params: Pair<String, Any?>) = args.putAll(bundleOf(*params))

fun Fragment.addArgument(param: Pair<String, Any?>) = setArguments(param)

/** The key of the item the screen shows (argument "key"). */
val Fragment.argumentKey: String? get() = arguments?.getString("key")

/** The name of the screen that opened this one (argument "caller"). */
var Fragment.caller: String?
    get() = arguments?.getString("caller")
    set(value) = args.putString("caller", value)

val Fragment.toolbarActivity: ToolbarActivity? get() = activity as? ToolbarActivity

fun Fragment.toast(id: Int) {
    context?.let { Toast.makeText(it, id, Toast.LENGTH_SHORT).show() }
}

/** The app's image loader (built for the app: Picasso.get() needs the library's provider, which this build has not). */
val picasso: Picasso by lazy { Picasso.Builder(com.dorderio.app.Dorderio.instance).build() }

fun View.setTooltip(text: String?) = TooltipCompat.setTooltipText(this, text)

fun String.toLowerInvariant(): String = lowercase(Locale.ROOT)

/** Runs [block] in the background in the holder's scope. */
fun <T> CoroutineScopeHolder<T>.launch(block: suspend CoroutineScopeHolder<T>.() -> Unit): Job = scope.launch(backgroundDispatcher) { block() }

/** Runs [block] on the main thread with the target, if it still exists. */
suspend fun <T> CoroutineScopeHolder<T>.withTarget(block: suspend T.() -> Unit) {
    withContext(Dispatchers.Main) { reference.get()?.block() }
}


/** The name as analytics keys write it: lower case, words joined by '_'. */
fun String.toAnalyticsName(): String = lowercase(Locale.ROOT).replace(' ', '_')

/** Opens [url] in the browser. */
fun android.app.Activity.openUrl(url: String) = startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))

fun View.setViewVisibility(visibility: Int) {
    this.visibility = visibility
}

/** Sets the view's visibility, if it changes. */
fun View.changeVisibility(visibility: Int) {
    if (this.visibility != visibility) this.visibility = visibility
}
