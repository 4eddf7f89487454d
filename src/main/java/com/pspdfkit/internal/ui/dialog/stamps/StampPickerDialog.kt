/*
 * Shows a stamp picker as a dialog fragment whose state lives in an activity-scoped view model, so
 * the touched point, selected count and custom stamp outlive the fragment instance. Callers reach
 * the one picker through the companion helpers, which look it up by a single tag and attach the
 * listener. The view model is obtained and observed when the dialog is created, and it feeds items
 * and custom stamps into the StampPickerView built in setupDialog. onStart then sizes the window
 * against styled maximum dimensions.
 */
package com.pspdfkit.internal.ui.dialog.stamps

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.PointF
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.utilities.ViewUtils
import kotlinx.coroutines.launch

internal class StampPickerDialog : AppCompatDialogFragment() {

    interface Listener {
        fun onStampPicked(stampType: StampPickerItem, openCustomStampCreator: Boolean)
    }

    private lateinit var viewmodel: StampPickerViewmodel
    private var listener: Listener? = null
    private var view: StampPickerView? = null
    private var stampItems: List<StampPickerItem> = emptyList()

    companion object {
        // Every helper looks the picker up by this tag, so showWithListener reuses an existing
        // instance instead of adding a second one.
        private const val FRAGMENT_TAG = "com.pspdfkit.ui.dialog.stamps.StampPickerDialog.FRAGMENT_TAG"

        @JvmStatic
        fun find(fragmentManager: FragmentManager): StampPickerDialog? {
            return fragmentManager.findFragmentByTag(FRAGMENT_TAG) as StampPickerDialog?
        }

        @JvmStatic
        fun findWithListener(fragmentManager: FragmentManager, listener: Listener): StampPickerDialog? {
            val fragment = find(fragmentManager)
            fragment?.listener = listener
            return fragment
        }

        @JvmStatic
        fun showWithListener(fragmentManager: FragmentManager, listener: Listener): StampPickerDialog {
            val fragment = getOrCreate(fragmentManager)
            fragment.listener = listener
            // Skipping show for an added fragment keeps a repeated call from adding the same
            // fragment twice.
            if (!fragment.isAdded) {
                fragment.show(fragmentManager, FRAGMENT_TAG)
            }
            return fragment
        }

        private fun getOrCreate(fragmentManager: FragmentManager): StampPickerDialog {
            return find(fragmentManager) ?: StampPickerDialog().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The accessor methods below read this lateinit field, so calling them before the dialog
        // is created throws.
        viewmodel = ViewModelProvider(requireActivity(), StampPickerViewmodel.Factory).get(StampPickerViewmodel::class.java)
        // The view does not exist yet. Collectors write through view?. and only run once STARTED,
        // so earlier emissions update stampItems but not the view.
        observeViewModel()
        // The style must be set before super builds the dialog, because super reads it then.
        setStyle(STYLE_NO_FRAME, R.style.PSPDFKit_Dialog_Light_Panel_Dim)

        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            if (dialog.window != null) {
                val typedArray = StampPickerView.obtainStyledAttributes(requireContext())
                val maxHeight = typedArray.getDimensionPixelSize(R.styleable.pspdf__StampPicker_pspdf__maxHeight, ViewUtils.dpToPx(requireContext(), 560))
                val maxWidth = typedArray.getDimensionPixelSize(R.styleable.pspdf__StampPicker_pspdf__maxWidth, ViewUtils.dpToPx(requireContext(), 480))
                typedArray.recycle()
                val screenWidth = resources.displayMetrics.widthPixels
                val screenHeight = resources.displayMetrics.heightPixels
                // With a 480dp default max width on a 400dp-wide screen, isFullscreen is true and
                // both dimensions become MATCH_PARENT. On a wide screen shorter than maxHeight,
                // the width is maxWidth and the height is MATCH_PARENT.
                val isFullscreen = screenWidth < maxWidth
                val isTallerThanScreen = screenHeight < maxHeight

                dialog.window?.setLayout(
                    if (isFullscreen) WindowManager.LayoutParams.MATCH_PARENT else maxWidth,
                    if (isFullscreen || isTallerThanScreen) WindowManager.LayoutParams.MATCH_PARENT else maxHeight
                )
                dialog.window?.setGravity(Gravity.CENTER)
                dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

                view?.setFullscreen(isFullscreen)
            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // The view starts with the stored fullscreen flag, and onStart then applies the value
        // measured for the current screen.
        view = StampPickerView(requireContext(), viewmodel.stampData.value.isFullscreen, object : StampPickerView.Callbacks {
            override fun onStampPicked(stampType: StampPickerItem, openCustomStampCreator: Boolean) {
                // The view model records whether the creator opens before the listener is told.
                openCustomStampCreator.also { viewmodel.updateStampCreatorOpen(it) }
                listener?.onStampPicked(stampType, openCustomStampCreator)
            }

            override fun onDismiss() {
                view?.let {
                    // Dismiss first steps back inside the view and closes the dialog only at its
                    // first page.
                    if (it.canGoBack()) {
                        it.goBack()
                    } else {
                        dismiss()
                    }
                }
            }
        }).also { dialog.setContentView(it) }
    }

    fun getLastPoint(): PointF? {
        return viewmodel.stampData.value.touchedPoint
    }

    fun setCustomStampAnnotation(customStampAnnotation: StampPickerItem?) {
        viewmodel.updateCustomStampAnnotation(customStampAnnotation)
    }

    fun getSelectedCount(): Int {
        return viewmodel.stampData.value.selectedCount
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // Collectors are cancelled below STARTED and restarted after. Because stampData
            // exposes a current value, a restart delivers the latest state again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewmodel.stampData.collect { state ->
                        stampItems = state.items
                        view?.setItems(state.items)
                    }
                }
                launch {
                    viewmodel.customStampAnnotation.collect { customStamp ->
                        if (customStamp != null) {
                            view?.setCustomStampAnnotation(customStamp)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when no view has been built.
     */
    fun releaseView(): Unit? {
        return view?.release()
    }
}
