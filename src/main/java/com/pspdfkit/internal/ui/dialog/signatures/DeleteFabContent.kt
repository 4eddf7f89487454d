/*
 * Renders a floating delete button pinned to the bottom-end corner of an enclosing Box. Tapping it
 * runs DeleteSignaturesAction against the dialog layout. The BoxScope is captured at construction
 * so its alignment can be applied outside the Box lambda.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab

/**
 * Delete FAB that deletes the checked signatures.
 * @param boxScope the [BoxScope].
 * @param dialogLayout layout that contains the FAB.
 */
internal class DeleteFabContent(
  private val boxScope: BoxScope,
  private val dialogLayout: ElectronicSignatureDialogLayout
) {
  @Composable
  operator fun invoke(scope: AnimatedVisibilityScope) {
    SignaturesFab(
      modifier =
        with(boxScope) {
          // align is only available inside BoxScope, hence with(boxScope); the 16 dp end and
          // bottom padding keeps the button off the edges.
          Modifier.padding(end = 16.dp, bottom = 16.dp).align(Alignment.BottomEnd)
        },
      iconRes = R.drawable.pspdf__ic_delete,
      contentColor = colorResource(R.color.pspdf__color_white),
      fabColor = colorResource(R.color.pspdf__color_red_light),
      defaultElevation = 4.dp,
      onClick = DeleteSignaturesAction(dialogLayout)
    )
  }
}
