/*
 * Builds the signature picker dialog's Compose UI from state held in SignaturePickerDialogLayout.
 * A title bar comes first, and its title depends on isAddNewSignatureOpened. The same flag slides
 * the add-new-signature panel in and out. When the panel is closed, the saved signature list is
 * shown with a floating button at its bottom end. Which button appears is decided by
 * checkedSignatureList: the add button when nothing is checked, the delete button once any item is
 * checked.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.DialogTitleBar
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignatureList
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * padding and dialogCornerRadius are turned into sizes with .dp, so they are read as dp values,
 * not pixels. thisApply is only used to compute the add panel's slide offsets.
 */
internal class SignaturePickerLayoutContent(
    private val context: Context,
    private val thisApply: ComposeView,
    private val style: SignaturePickerDialogLayout.Style,
    private val dialogStyle: ModalDialogStyle,
    private val layout: SignaturePickerDialogLayout,
    private val padding: Float,
    private val dialogCornerRadius: Float
) {

    @Composable
    fun Content() {
        // Clipping comes before the background, so the fill follows the rounded corners.
        // statusBarsPadding comes after the background, so the fill spans the inset while the
        // children start below it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(dialogCornerRadius.dp))
                .background(
                    color = Color(style.backgroundColor)
                )
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the top corners are rounded, so the bar joins the content below it. The back
            // button is always requested, while close-button visibility comes from
            // layout.onCloseHandler.
            DialogTitleBar(
                title = stringResource(
                    id = if (layout.isAddNewSignatureOpened) {
                            R.string.pspdf__add_signature
                    } else {
                        R.string.pspdf__signatures
                    }
                ),
                textStyle = TextStyle(
                    color = Color(
                        dialogStyle.titleTextColor
                    ),
                    fontSize = ViewUtils.pxToSp(dialogStyle.titleTextSize, context).sp
                ),
                dialogTitleBarModifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = dialogCornerRadius.dp, topEnd = dialogCornerRadius.dp, bottomEnd = 0.dp, bottomStart = 0.dp))
                    .background(
                        color = Color(
                            dialogStyle.titleColor
                        )
                    ),
                backIconDrawable = R.drawable.pspdf__ic_arrow_back,
                backIconColor = Color(
                    dialogStyle.titleIconsColor
                ),
                showBackButton = true,
                showCloseButton = layout.onCloseHandler,
                iconButtonModifier = Modifier
                    .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                    .padding(padding.dp),
                iconStartPadding = Modifier.padding(start = padding.dp, end = padding.dp)
            )

            // The slide lasts 200 ms when shouldAnimateAddSignature is set and 0 ms otherwise. In
            // the 0 ms case, showing or hiding the panel is instant but still passes through
            // AnimatedVisibility.
            AnimatedVisibility(
                visible = layout.isAddNewSignatureOpened,
                enter = slideInHorizontally(animationSpec = tween(
                    durationMillis = if (layout.shouldAnimateAddSignature) 200 else 0)
                ) {
                    addSignatureEnterOffset(thisApply)
                },
                exit = slideOutHorizontally(animationSpec = tween(
                    durationMillis = if (layout.shouldAnimateAddSignature) 200 else 0)
                ) {
                    addSignatureExitOffset(thisApply)
                }
            ) {
                // The panel content is rebuilt from the layout each time this block recomposes.
                with(AddNewSignatureContent(layout)) { Content() }
            }

            // The list is removed from composition outright rather than animated. On closing the
            // panel, the list appears at once while the panel is still sliding out.
            if (!layout.isAddNewSignatureOpened) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // A fresh SignatureEventHandler around the layout is created on each
                    // recomposition and receives the list's check events.
                    SignatureList(
                        signatures = layout.signatureList.value,
                        onCheck = SignatureEventHandler(layout),
                        shouldClearCheckedItems = layout.shouldClearCheckedItems,
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag("PSPDF_PICKER_SIGNATURE_ITEMS_LIST")
                    )

                    // The two visibility conditions are complementary, so exactly one button is
                    // shown at a time, both at the box's bottom end. For example, checking one
                    // item hides the add button and shows the delete button.
                    androidx.compose.animation.AnimatedVisibility(
                        visible = layout.checkedSignatureList.isEmpty(),
                        modifier = Modifier.align(alignment = Alignment.BottomEnd)
                    ) {
                        with(AddSignatureFabContent(style, layout)) { Content() }
                    }

                    androidx.compose.animation.AnimatedVisibility(
                        visible = layout.checkedSignatureList.isNotEmpty(),
                        modifier = Modifier.align(alignment = Alignment.BottomEnd)
                    ) {
                        with(DeleteSignaturesFabContent(style, layout)) { Content() }
                    }
                }
            }
        }
    }
}
