/*
 * Renders a scrolling column of fonts, with each row drawing the typed signature in that font's
 * typeface, or a default label when the signature is blank. The tapped font is kept as the local
 * selection and also passed to onFontSelected. The selected row is drawn in fontColor, and every
 * other row in a faded blend of fontColor with the list background.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font

/**
 * Share of fontColor in the unselected text colour; the rest comes from the background colour.
 */
private const val UNSELECTED_FONT_ALPHA = 0.3f


/**
 * Display a list of fonts, [onFontSelected] will be called when you select a font.
 */
@Composable
fun FontList(
    fonts: List<Font>,
    onFontSelected: (Font) -> Unit,
    modifier: Modifier = Modifier,
    fontColor: Int,
    typedSignature: String?
) {
    val context = LocalContext.current
    val selectedFontColor = fontColor
    // blendARGB mixes 70% background with 30% fontColor, so on a white background a black
    // fontColor becomes a light grey.
    val unselectedFontColor = ColorUtils.blendARGB(ContextCompat.getColor(context, R.color.pspdf__electronic_signature_font_select_bg_color), fontColor, UNSELECTED_FONT_ALPHA)

    val fontListState = rememberLazyListState()

    // Starts on the first font, or null for an empty list. It is not keyed on fonts, so it
    // survives a changed list, and the starting selection is not reported to onFontSelected.
    var selectedFont by remember { mutableStateOf(fonts.firstOrNull()) }
    // Recomputed only when typedSignature changes; null, empty or whitespace-only text falls back
    // to the generic signature string.
    val textToDisplay = remember(typedSignature) { mutableStateOf(typedSignature.takeIf { !it.isNullOrBlank() } ?: context.getString(R.string.pspdf__signature)) }

    LazyColumn(
        modifier = modifier
            .background(colorResource(R.color.pspdf__electronic_signature_font_select_bg_color))
            .padding(bottom = dimensionResource(id = R.dimen.pspdf__signatures_font_list_bottom_padding)),
        state = fontListState
    ) {
        items(fonts) { font ->
            val fontSelected = selectedFont == font
            FontItem(
                text = textToDisplay.value,
                selected = fontSelected,
                onClick = {
                    selectedFont = font
                    onFontSelected(font)
                },
                textStyle = TextStyle(
                    color = Color(if (fontSelected) selectedFontColor else unselectedFontColor),
                    fontFamily = font.defaultTypeface?.let { FontFamily(it) },
                ),
                contentTextSize = 30.sp,
                textTopPadding = 12.sp
            )
            Divider()
        }
    }
}
