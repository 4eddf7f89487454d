package com.dorderio.multiplatform.feature.core.component

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shows "current/max"; the count turns to the error colour once it passes the limit. */
@Composable
fun CharacterCounter(currentLength: Int, maxLength: Int) {
    Text(
        text = "$currentLength/$maxLength",
        style = MaterialTheme.typography.bodySmall,
        color = if (currentLength > maxLength) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onBackground
    )
}
