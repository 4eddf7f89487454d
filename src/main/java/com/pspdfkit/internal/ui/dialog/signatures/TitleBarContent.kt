/*
 * Draws the dialog's title bar in Compose, reading state from the dialog layout on each
 * composition. The title depends on whether the add-signature panel is open. The leading icon is a
 * back arrow or a close icon depending on shouldShowCloseButton, and a tap calls onBack on the
 * layout in both cases. Only the top corners are rounded, so the bar joins the dialog body below.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.DialogTitleBar
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * Creates the dialog title bar.
 * @param context execution context
 * @param dialogStyle the style used for the dialog
 * @param dialogCornerRadius the corner radius for the dialog container view
 * @param padding the padding applied to the view
 */
internal class TitleBarContent(
  private val dialogLayout: ElectronicSignatureDialogLayout,
  private val dialogCornerRadius: Float,
  private val dialogStyle: ModalDialogStyle,
  private val context: Context,
  private val padding: Float
) {
  @Composable
  operator fun invoke(scope: AnimatedVisibilityScope) {
    // The title is chosen from isAddNewSignatureOpened: the add-signature string while the panel
    // is open, otherwise the signatures string.
    val title =
      stringResource(
        if (dialogLayout.isAddNewSignatureOpened.value) {
          R.string.pspdf__add_signature
        } else {
          R.string.pspdf__signatures
        }
      )
    // Title text size is held in pixels and converted to sp through ViewUtils, while
    // dialogCornerRadius and padding are used directly as dp.
    DialogTitleBar(
      title = title,
      titleTextStyle =
        TextStyle(
          color = Color(dialogStyle.titleTextColor),
          fontSize = ViewUtils.pxToSp(dialogStyle.titleTextSize, context).sp
        ),
      modifier =
        Modifier.fillMaxWidth()
          .clip(
            RoundedCornerShape(
              topStart = dialogCornerRadius.dp,
              topEnd = dialogCornerRadius.dp,
              bottomEnd = 0.dp,
              bottomStart = 0.dp
            )
          )
          .background(Color(dialogStyle.titleColor)),
      iconRes =
        if (!dialogLayout.shouldShowCloseButton) {
          // isBackButton is set from the same flag, so the arrow icon and back-button behaviour
          // always go together; the button keeps at least a 48 dp touch target.
          R.drawable.pspdf__ic_arrow_back
        } else {
          R.drawable.pspdf__ic_close
        },
      iconColor = Color(dialogStyle.titleIconsColor),
      isBackButton = !dialogLayout.shouldShowCloseButton,
      onBackClick = TitleBarBackAction(dialogLayout),
      backButtonModifier =
        Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp).padding(padding.dp),
      textModifier = Modifier.padding(start = padding.dp, end = padding.dp)
    )
  }
}
