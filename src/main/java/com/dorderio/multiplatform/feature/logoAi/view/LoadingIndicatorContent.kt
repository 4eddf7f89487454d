/*
 * Shows an indeterminate circular spinner, colored from the theme, in the slot of an async image
 * while the image is still loading.
 */
package com.dorderio.multiplatform.feature.logoAi.view

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope

internal object LoadingIndicatorContent {

    @Composable
    fun renderLoadingIndicator(scope: SubcomposeAsyncImageScope, state: AsyncImagePainter.State.Loading
    ) {
        // wrapContentSize keeps the spinner at its default size instead of stretching it to the
        // image bounds, and padding adds 8 dp around it. align, reached through the image scope,
        // then centers it.
        CircularProgressIndicator(
            modifier = with(scope) {
                Modifier.wrapContentSize().padding(8.dp).align(Alignment.Center)
            },
            color = MaterialTheme.colorScheme.secondary,
            trackColor = MaterialTheme.colorScheme.surfaceVariant,
        )
    }
}
