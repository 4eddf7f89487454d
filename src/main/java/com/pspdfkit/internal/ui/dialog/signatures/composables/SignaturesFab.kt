/*
 * Wraps a material floating action button that shows one icon, with caller-chosen colours and
 * resting elevation.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.material.FloatingActionButton
import androidx.compose.material.FloatingActionButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

/** A round action button of the signature dialog. */
@Composable
internal fun SignaturesFab(
    modifier: Modifier = Modifier,
    iconRes: Int,
    contentColor: Color,
    fabColor: Color,
    defaultElevation: Dp,
    onClick: () -> Unit,
) {
    FloatingActionButton(
        onClick = onClick,
        modifier = modifier,
        backgroundColor = fabColor,
        contentColor = contentColor,
        elevation = FloatingActionButtonDefaults.elevation(defaultElevation = defaultElevation),
    ) {
        // The icon has no content description, so it has no spoken label. Its tint comes from
        // contentColor through the button.
        Icon(painterResource(iconRes), contentDescription = null)
    }
}
