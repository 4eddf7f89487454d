package com.dorderio.core.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A screen shown as a dialog, a plain one or a bottom sheet as [screenType] says: inflates its
 * layout and tells its subclass when the content is created.
 */
abstract class DialogScreenFragment : DialogFragment() {

    enum class Type { NATIVE, BOTTOM_SHEET }

    open val screenType: Type get() = Type.BOTTOM_SHEET

    open val name: String get() = javaClass.simpleName

    var paused = true
        private set
    var dismissed = false
        private set

    abstract fun getLayoutResId(): Int

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        if (screenType == Type.NATIVE) super.onCreateDialog(savedInstanceState) else BottomSheetDialog(requireContext(), theme)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCreateView(savedInstanceState)
    }

    /** Called once the layout is inflated, to set up its views. */
    open fun onCreateView(savedInstanceState: Bundle?) {}

    override fun onStart() {
        super.onStart()
        dialog?.let(::setDialogLayout)
    }

    /** Sizes the dialog's window once it is shown. */
    open fun setDialogLayout(d: Dialog) {}

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun onPause() {
        paused = true
        super.onPause()
    }

    open fun updateLayout() {
        dialog?.let(::setDialogLayout)
    }

    fun setProgressVisibility(visibility: Int) {
        view?.findViewById<View>(com.dorderio.core.R.id.progressMain)?.visibility = visibility
    }

    override fun onDismiss(dialog: DialogInterface) {
        dismissed = true
        super.onDismiss(dialog)
    }

    companion object {
        /** A bottom sheet dialog over [activity], for content set by the caller. */
        fun createDialog(activity: Activity): BottomSheetDialog = BottomSheetDialog(activity)
    }
}
