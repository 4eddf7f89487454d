package com.dorderio.core.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentDialog
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.fragment.app.Fragment
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.canUnlockPdf
import com.squareup.picasso.Picasso
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Dismisses [dialog] unless its window is already gone. */
fun dismissDialogSafely(dialog: Dialog) {
    try {
        if (dialog.isShowing) dialog.dismiss()
    } catch (e: IllegalArgumentException) {
        ErrorReporter.log("Dialog was not attached: $e")
    }
}

fun Dialog.dismissSafely() = dismissDialogSafely(this)

/**
 * Shows the dialog and waits until it is dismissed: null when it was cancelled (back, swipe, outside
 * tap), else Unit. Its own dismiss listener stays in place: the end is read from its lifecycle.
 */
suspend fun ComponentDialog.getDialogResult(): Any? = suspendCancellableCoroutine { continuation ->
    var cancelled = false
    setOnCancelListener { cancelled = true }
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        // A cancel listener runs from a message sent before the dismissal: read the flag after it.
        if (event == Lifecycle.Event.ON_DESTROY)
            Handler(Looper.getMainLooper()).post { if (continuation.isActive) continuation.resume(if (cancelled) null else Unit) }
    })
    continuation.invokeOnCancellation { dismissDialogSafely(this) }
    show()
}

fun Activity.inflateView(layoutId: Int): View? = layoutInflater.inflate(layoutId, null)

fun Fragment.inflateView(layoutId: Int): View? = activity?.inflateView(layoutId)

fun TextView.setTextRes(id: Int) = setText(id)

fun TextView.setTopDrawable(id: Int) = setCompoundDrawablesRelativeWithIntrinsicBounds(0, id, 0, 0)

/** Shows the "PRO" label ([label], when given) while Pro is locked; hides it once Pro is unlocked. */
fun TextView.updateProLabel(label: CharSequence?) {
    if (label != null) text = label
    isVisible = !canUnlockPdf()
}

/** Encrypts values stored on the device with the app's key (AES, Base64 text). */
object Crypto {
    private val key = SecretKeySpec("com.fluer.app.key".toByteArray().copyOf(16), "AES")

    fun encrypt(value: String): String =
        Base64.encodeToString(Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key) }.doFinal(value.toByteArray()), Base64.NO_WRAP)

    fun decrypt(value: String): String =
        String(Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, key) }.doFinal(Base64.decode(value, Base64.NO_WRAP)))
}

/** Files behind content and file URIs. */
object MediaProvider {
    /**
     * The file [uri] stands for: a file URI's own file, else a copy of the content in the cache
     * (keeping its last path segment as name). The first value is the URI itself.
     */
    fun resolveFile(uri: Uri, context: Context, returnPath: Boolean): Pair<Uri, File> {
        if (uri.scheme == null || uri.scheme == "file") return uri to File(uri.path!!)
        val name = (uri.lastPathSegment ?: "file").takeUnless { it.split('/').contains("..") } ?: "file"
        val file = File(File(context.cacheDir, "shared"), name).apply { parentFile?.mkdirs() }
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use(input::copyTo) }
        return uri to file
    }
}

private val picassoInstance: Picasso by lazy { Picasso.Builder(Dorderio.instance).build() }

fun picasso(): Picasso = picassoInstance

/** The suffix of the preview file rendered in this size. */
val RenderSize.renderFileSuffix: String get() = "_${name.lowercase()}.png"
