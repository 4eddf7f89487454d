package com.pspdfkit.internal.utilities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.pspdfkit.utils.PdfLog
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Clipboard utility methods.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
object ClipboardUtils {
    /**
     * Sets data on the system clipboard and optionally displays a toast with given text/resources when the data has
     * been copied.
     *
     * @param data Data to set in the clipboard.
     * @param context Optional context that will be used to post a toast. If you don't need any toast feedback, set this
     * parameter to null and skip toast parameters.
     * @param successToast Text of the toast displayed on successful clipboard copy.
     * @param failToast Text of the toast displayed on unsuccessful clipboard copy.
     * @param toastDuration Duration of the toast view.
     * @return True if copying data to clipboard was successful.
     */
    @JvmStatic
    @JvmOverloads
    fun setClipboardData(
        data: ClipData,
        context: Context? = null,
        @StringRes successToast: Int = 0,
        @StringRes failToast: Int = 0,
        toastDuration: Int = Toast.LENGTH_SHORT
    ): Boolean {
        // Falls back to the application context when none is given, so copying works without toast
        // feedback.
        val clipboardManager = ContextCompat.getSystemService(
            context ?: ApplicationContextProvider.applicationContext,
            ClipboardManager::class.java
        )
        // Without a clipboard service the copy fails and no toast is shown.
        if (clipboardManager == null) return false

        // Any throwable from setPrimaryClip is logged and reported as false instead of propagating
        // to the caller.
        val clipboardDataIsSet = try {
            clipboardManager.setPrimaryClip(data)
            true
        } catch (throwable: Throwable) {
            PdfLog.w(LOG_TAG, throwable, "Error on setPrimaryClip")
            false
        }

        // Try to post the toast message.
        if (context != null && Looper.myLooper() == Looper.getMainLooper()) {
            // Toasts are shown only when a context was passed and on the main thread; otherwise
            // the result is returned silently.
            var toastString: String? = null
            // A resource id of 0, the default, means no toast for that outcome.
            if (clipboardDataIsSet && successToast > 0) {
                toastString = context.getString(successToast)
            } else if (!clipboardDataIsSet && failToast > 0) {
                toastString = context.getString(failToast)
            }
            if (toastString != null) {
                Toast.makeText(context, toastString, toastDuration).show()
            }
        }
        return clipboardDataIsSet
    }

    /**
     * Sets text on the system clipboard and optionally displays a toast with given text/resources when the data has
     * been copied.
     *
     * @param text Text to copy to the clipboard.
     * @param label User-visible label for the clip data. If you don't set this parameter, an empty label will be used.
     * @param context Optional context that will be used to post a toast. If you don't need any toast feedback, set this
     * parameter to null and skip toast parameters.
     * @param successToast Text of the toast displayed on successful clipboard copy.
     * @param failToast Text of the toast displayed on unsuccessful clipboard copy.
     * @param toastDuration Duration of the toast view.
     * @return True if copying data to clipboard was successful.
     */
    @JvmStatic
    @JvmOverloads
    fun setClipboardText(
        text: CharSequence?,
        label: CharSequence? = "",
        context: Context? = null,
        @StringRes successToast: Int = 0,
        @StringRes failToast: Int = 0,
        toastDuration: Int = Toast.LENGTH_SHORT
    ): Boolean {
        // Null or empty text is never copied: false is returned without touching the clipboard or
        // showing a toast.
        val nonEmptyText: CharSequence? = if (text.isNullOrEmpty()) null else text
        return if (nonEmptyText == null) {
            false
        } else {
            val newClip = ClipData.newPlainText(label, nonEmptyText)
            setClipboardData(newClip, context, successToast, failToast, toastDuration)
        }
    }

    private const val LOG_TAG = "PSPDF.ClipboardUtils"
}
