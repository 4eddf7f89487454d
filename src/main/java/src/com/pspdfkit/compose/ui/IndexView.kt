/*
 * Draws a short text label pinned to the bottom center of its enclosing Box, as white 12sp text on
 * a half-transparent black rounded pill.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Works only inside a Box, because the label places itself with BoxScope.align.
 */
@Composable
fun BoxScope.IndexView(
    index: String,
    paddingValues: PaddingValues,
) {
    // The order of the modifiers matters: the outer padding insets the pill from the Box edges,
    // and the inner padding adds space between the pill's edge and the text.
    Text(
        index,
        modifier = Modifier
            .padding(paddingValues)
            .background(Color(0x80000000), RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .align(Alignment.BottomCenter),
        color = Color.White,
        fontSize = 12.sp,
    )
}
