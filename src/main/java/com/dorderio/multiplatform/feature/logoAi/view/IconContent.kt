/*
 * Renders the placeholder shown when an async image fails to load: a 30 dp fallback drawable
 * centered in the image's slot.
 */
package com.dorderio.multiplatform.feature.logoAi.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope
import org.jetbrains.compose.resources.painterResource
import resources.Res
import resources.ic_image_fallback

internal object IconContent {

    @Composable
    fun renderIcon(scope: SubcomposeAsyncImageScope, state: AsyncImagePainter.State.Error) {
        // The modifier is built inside the image scope because align is only available there; it
        // centers the 30 by 30 box within the space the image would have filled.
        Box(
            modifier = with(scope) {
                Modifier.size(
                    width = 30.dp,
                    height = 30.dp
                ).align(Alignment.Center)
            }
        ) {
            // A null contentDescription marks the fallback as decorative for accessibility, and
            // its 30 dp size matches the Box, so it fills it exactly.
            Icon(
                painter = painterResource(resource = Res.drawable.ic_image_fallback),
                contentDescription = null,
                modifier = Modifier.size(30.dp)
                    .align(alignment = Alignment.Center)
            )

        }

    }

}
