/*
 * Draws one saved signature as a row that reacts to taps and long presses and is tinted when
 * checked. An embedded SignatureView draws the signature and takes the row's full width and
 * height. A private helper reads the tint colour from the theme.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.SignatureView
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.signatures.Signature

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SignatureListItem(
    signature: Signature,
    onSignatureClick: () -> Unit,
    onSignatureLongClick: () -> Unit,
    isChecked: Boolean,
    modifier: Modifier,
) {
    val context = LocalContext.current
    // Color(Int) reads the resolved theme value as a packed ARGB colour, and it is looked up again
    // on each recomposition.
    val checkedBackgroundColor = Color(getCheckedBackgroundColor(context))
    // The background is chosen from isChecked, so an unchecked row stays transparent and shows
    // only what is behind it.
    Row(
        modifier =
            modifier
                .combinedClickable(onClick = onSignatureClick, onLongClick = onSignatureLongClick)
                .background(
                    color = if (isChecked.not()) Color.Transparent else checkedBackgroundColor
                ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The signature is passed only when the factory first builds the view, not on later
        // recompositions.
        AndroidView(
            factory = {
                SignatureView(it).apply {
                    id = R.id.pspdf__signature_view
                    setSignature(signature)
                }
            },
            modifier = Modifier.weight(1f).fillMaxHeight(),
        )
    }
}

/**
 * Asks ThemeUtils for the selected-item background attribute from the context's theme, giving the
 * translucent colour resource as the fallback.
 */
private fun getCheckedBackgroundColor(context: Context): Int =
    ThemeUtils.getThemeColor(
        context,
        R.attr.pspdf__signatureListSelectedItemBackground,
        R.color.pspdf__color_translucent,
    )
