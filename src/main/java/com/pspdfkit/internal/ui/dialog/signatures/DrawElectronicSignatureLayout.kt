package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.ComposeView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.DrawElectronicSignatureScreen
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * Implementation of ElectronicSignatureLayout that lets users draw their own signatures using
 * their fingers or stylus.
 */
@SuppressLint("ViewConstructor")
internal class DrawElectronicSignatureLayout : ElectronicSignatureLayout, SignatureCanvasView.Listener {

  /**
   * Property initializers run before any constructor body, so this canvas already exists when init
   * configures it.
   */
  private val drawElectronicSignatureCanvasView = DrawElectronicSignatureCanvasView(context)

  /**
   * This value is true if the accept signature fab is visible to the user, false otherwise.
   */
  private val isAcceptSignatureFabVisible: MutableState<Boolean> = mutableStateOf(false)

  /**
   * This is true if the save signature chip is selected, False otherwise.
   */
  internal val isSaveSignatureChipSelected: MutableState<Boolean> = mutableStateOf(false)

  /**
   * True if the device has enough space to display the dialog. False otherwise.
   */
  private var hasSpaceForDialog = false

  internal constructor(
      context: Context,
      signatureOptions: ElectronicSignatureOptions
  ) : super(context) {
    init(context, signatureOptions)
  }

  internal constructor(
      context: Context,
      attrs: AttributeSet?,
      signatureOptions: ElectronicSignatureOptions
  ) : super(context, attrs) {
    init(context, signatureOptions)
  }

  internal constructor(
      context: Context,
      attrs: AttributeSet?,
      defStyleAttr: Int,
      signatureOptions: ElectronicSignatureOptions
  ) : super(context, attrs, defStyleAttr) {
    init(context, signatureOptions)
  }

  private fun init(context: Context, signatureOptions: ElectronicSignatureOptions) {
    // Initialize layout.
    this.id = R.id.pspdf__electronic_signatures_draw_signature
    // Measured once during construction and never updated afterwards.
    this.hasSpaceForDialog =
        DeviceUtils.hasSpaceForDialog(
            context.resources,
            R.dimen.pspdf__electronic_signature_dialog_width,
            R.dimen.pspdf__electronic_signature_dialog_height)
    drawElectronicSignatureCanvasView.enableStylusAutoDetection =
        signatureOptions.enableStylusOnDetection

    val composeView = createComposeView(context)
    composeView.setContent {
      // Stores if the save signature chip is visible.
      val isSaveChipVisible = rememberSaveable {
        // The chip is offered only for SAVE_IF_SELECTED; other strategies never show it.
        mutableStateOf(signatureOptions.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED)
      }
      // Stores if the save signature chip is selected.
      val isSaveChipSelected = rememberSaveable { isSaveSignatureChipSelected }
      DrawElectronicSignatureScreen(
          drawElectronicSignatureCanvasView,
          isSaveSignatureChipSelected = isSaveChipSelected.value,
          shouldShowSaveSignatureChip = isSaveChipVisible.value,
          shouldShowAcceptSignatureFloatingActionButton = isAcceptSignatureFabVisible.value,
          isLandScape = composeView.resources.configuration.orientation ==
              Configuration.ORIENTATION_LANDSCAPE,
          isFullScreen = hasSpaceForDialog,
          signatureCanvasListener = this,
          signatureOptions = signatureOptions,
          onSaveSignatureChipStateChanged = {
            isSaveSignatureChipSelected.value = it
          },
          onAcceptSignatureClick = ::onAcceptSignatureClick)
    }
    this.addView(
        composeView,
        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
  }

  /**
   * Invoked when the accept signature fab is clicked. This will try to create a Signature from the current drawing
   * and pass it to the layout listener.
   */
  internal fun onAcceptSignatureClick() {
    val signature: Signature? = drawElectronicSignatureCanvasView.currentlyDrawnSignature
    electronicSignatureLayoutListener?.let {
      // Without a listener or a drawn signature the click does nothing. UI data is always reported
      // before onSignatureCreated.
      if (signature != null) {
        it.onSignatureUiDataCollected(
            signature, drawElectronicSignatureCanvasView.createCurrentlyDrawnSignatureUiData())
        it.onSignatureCreated(signature, isSaveSignatureChipSelected.value)
      }
    }
  }

  private fun shouldShowAcceptButton(): Boolean {
    var hasValidPath = false
    drawElectronicSignatureCanvasView.currentLines?.let {
      // If none of the paths are valid then the accept fab will be hidden
      for (line in it) {
        // A line counts only with at least MINIMUM_VALID_LINE_POINTS points, e.g. a 3-point tap
        // keeps the fab hidden, while a 10-point stroke shows it. Null or empty lines leave it
        // hidden.
        if (line.pointCount >= MINIMUM_VALID_LINE_POINTS) {
          hasValidPath = true
          break
        }
      }
    }
    return hasValidPath
  }

  override fun getCanvasView(): SignatureCanvasView = drawElectronicSignatureCanvasView

  override fun onDrawingUpdated() {
    // Only this callback and onSignatureRestored ever show the fab, and only
    // onSignatureCanvasCleared hides it, so once shown it stays visible until the canvas is
    // cleared.
    if (shouldShowAcceptButton()) {
      isAcceptSignatureFabVisible.value = true
    }
  }

  override fun onSignatureCanvasCleared() {
    isAcceptSignatureFabVisible.value = false
  }

  override fun onSignatureRestored() {
    if (shouldShowAcceptButton()) {
      isAcceptSignatureFabVisible.value = true
    }
  }

  override fun reset() = drawElectronicSignatureCanvasView.clearCanvas()

  override fun onDrawingStart() {}

  companion object {

    /**
     * Minimum point count for a line to enable the accept fab.
     */
    private const val MINIMUM_VALID_LINE_POINTS = 10
  }
}
