/*
 * Draws the content of an add button: a plus icon inside a thin circular outline, followed by a
 * small localized label. Both use the theme's onBackground color, so they follow the active color
 * scheme.
 */
package com.dorderio.multiplatform.feature.logoAi.view

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import resources.Res
import resources.add_button_text

internal object ButtonContent {

    @Composable
    fun renderButtonContent(scope: RowScope) {
        // The padding before the border keeps the ring 5 dp away from its neighbours, and the
        // padding after it keeps the glyph 5 dp inside the ring; swapping the order would move the
        // ring.
        Icon(
            imageVector = Icons.Default.Add, contentDescription = "",
            modifier = Modifier
                .padding(5.dp)
                .border(1.dp, color = MaterialTheme.colorScheme.outline, CircleShape)
                .padding(5.dp),
            tint = MaterialTheme.colorScheme.onBackground
        )
        // The label comes from the shared string resources, so it follows the device locale.
        Text(
            stringResource(resource = Res.string.add_button_text),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onBackground,
        )
    }

}
