/*
 * Hosts the signature picker as one ComposeView whose content, built by
 * SignaturePickerLayoutContent, gets this layout and its Compose state: whether the add-signature
 * panel is open, the saved signatures and the checked ones. The list is read from storage at
 * construction and read again by updateSignatureList. showAddNewSignatureLayout switches panels
 * and drops all checks on every call. As the ElectronicSignatureLayout listener, it keeps the last
 * drawing data. When a signature is created and saving is asked, it stores the signature and
 * rereads the list before reporting the pick to the dialog listener.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.signatures.listeners.SignatureDialogListener
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.signatures.Signature
import com.pspdfkit.signatures.storage.SignatureStorage
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * The electronic signature dialog's layout: the saved signatures of [storage] (pick, check and delete, add) and the
 * add-signature panel. A created signature is saved when asked, then picked.
 */
@SuppressLint("ViewConstructor")
internal class SignaturePickerDialogLayout(
    context: Context,
    options: ElectronicSignatureOptions,
    private val storage: SignatureStorage,
    style: Style = Style.fromTheme(context),
    dialogStyle: ModalDialogStyle = defaultDialogStyle(context),
) : FrameLayout(context), ElectronicSignatureLayout.ElectronicSignatureLayoutListener {

    data class Style(
        @ColorInt val backgroundColor: Int,
        @DrawableRes val addSignatureIcon: Int,
        @ColorInt val addSignatureIconColor: Int,
        @ColorInt val addSignatureIconBackgroundColor: Int,
        @DrawableRes val deleteSelectedSignaturesIcon: Int,
        @ColorInt val deleteSelectedSignaturesIconColor: Int,
        @ColorInt val deleteSelectedSignaturesIconBackgroundColor: Int,
    ) {
        companion object {
            /**
             * Defaults are a white background, a teal add button and a light red delete button,
             * each with a white icon.
             */
            fun fromTheme(context: Context) = Style(
                ContextCompat.getColor(context, R.color.pspdf__color_white),
                R.drawable.pspdf__ic_add, ContextCompat.getColor(context, R.color.pspdf__color_white),
                ContextCompat.getColor(context, R.color.pspdf__color_teal),
                R.drawable.pspdf__ic_delete, ContextCompat.getColor(context, R.color.pspdf__color_white),
                ContextCompat.getColor(context, R.color.pspdf__color_red_light),
            )
        }
    }

    val savingStrategy: SignatureSavingStrategy = options.signatureSavingStrategy
    var listener: SignatureDialogListener? = null
    /**
     * This is Compose state, so the content recomposes when it changes. It is set only by
     * showAddNewSignatureLayout or by the empty-list case in init.
     */
    var isAddNewSignatureOpened by mutableStateOf(false)
        private set
    /**
     * init turns this off when the dialog opens straight on the add-signature panel. Every
     * showAddNewSignatureLayout call turns it back on.
     */
    var shouldAnimateAddSignature = true
    var checkedSignatureList: List<Signature> by mutableStateOf(emptyList())
    /**
     * Set true wherever this class empties checkedSignatureList; nothing here sets it back to
     * false.
     */
    var shouldClearCheckedItems by mutableStateOf(false)
    /**
     * A private mutable holder with a read-only view in signatureList, so only this class can
     * replace the list.
     */
    private val signatures = mutableStateOf(storage.getSignatures())
    val signatureList: State<List<Signature>> = signatures
    val addNewSignatureLayout = AddNewSignatureLayout(context, options)

    /** The title's back/close button: leaves the add-signature panel, or dismisses the dialog. */
    val onCloseHandler: () -> Unit = {
        if (isAddNewSignatureOpened) showAddNewSignatureLayout(false) else listener?.onDismiss()
    }

    /** The last drawing collected for a created signature. */
    var lastSignatureUiData: SignatureUiData? = null
        private set

    init {
        // getDimension returns pixels, and dividing by density gives dp-scale numbers for Compose;
        // for example, 24 px at density 2 gives 12.
        val padding = resources.getDimension(R.dimen.pspdf__signatures_dialog_padding) / resources.displayMetrics.density
        val cornerRadius = resources.getDimension(R.dimen.pspdf__signatures_dialog_corner_radius) / resources.displayMetrics.density
        addView(createContentView(style, dialogStyle, padding, cornerRadius), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // With no saved signature there is nothing to pick: the dialog opens on the add-signature panel.
        if (signatures.value.isEmpty()) {
            shouldAnimateAddSignature = false
            isAddNewSignatureOpened = true
        }
    }

    private fun createContentView(style: Style, dialogStyle: ModalDialogStyle, padding: Float, cornerRadius: Float): ComposeView {
        val composeView = ComposeView(context)
        val content = SignaturePickerLayoutContent(context, composeView, style, dialogStyle, this, padding, cornerRadius)
        composeView.setContent { content.Content() }
        return composeView
    }

    /**
     * Closing calls reset on the add-signature panel before hiding it. Opening and closing both
     * empty the checked list and raise the clear flag.
     */
    fun showAddNewSignatureLayout(show: Boolean) {
        shouldAnimateAddSignature = true
        if (!show) addNewSignatureLayout.reset()
        shouldClearCheckedItems = true
        checkedSignatureList = emptyList()
        isAddNewSignatureOpened = show
    }

    /** Rereads the saved signatures and unchecks all. */
    fun updateSignatureList() {
        signatures.value = storage.getSignatures()
        checkedSignatureList = emptyList()
        shouldClearCheckedItems = true
    }

    /**
     * Only the latest data is kept; each call overwrites the previous one.
     */
    override fun onSignatureUiDataCollected(signature: Signature, uiData: SignatureUiData) {
        lastSignatureUiData = uiData
    }

    /**
     * The storage write and list reload finish before the listener hears of the pick. When saving
     * isn't asked, the signature is picked without touching storage.
     */
    override fun onSignatureCreated(signature: Signature, saveSignature: Boolean) {
        if (saveSignature) {
            storage.addSignature(signature)
            updateSignatureList()
        }
        listener?.onSignaturePicked(signature)
    }
}

/** The default title look: white title text and icons on the SDK colour. */
private fun defaultDialogStyle(context: Context) = ModalDialogStyle(
    ContextCompat.getColor(context, R.color.pspdf__color_white),
    context.resources.getDimension(R.dimen.pspdf__dialog_title_text_size),
    ContextCompat.getColor(context, R.color.pspdf__color),
    ContextCompat.getColor(context, R.color.pspdf__color_white),
)
