package com.dorderio.multiplatform.feature.core.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * The components' button: [text] after an optional [icon] of [size] dp, in the given colours, with [padding] dp
 * inside. The tree shows no caller's [variant] values, so all variants draw the same.
 * Named for the JVM so that [ButtonComposable] (Java) can call it.
 */
@JvmName("Button")
@Composable
fun Button(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    backgroundColor: Color,
    contentColor: Color,
    borderColor: Color,
    disabledColor: Color,
    variant: Int,
    icon: DrawableResource?,
    size: Int,
    padding: Int
) {
    androidx.compose.material3.Button(
        onClick = onClick,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor,
            contentColor = contentColor,
            disabledContainerColor = disabledColor,
            disabledContentColor = contentColor
        ),
        border = BorderStroke(1.dp, borderColor),
        contentPadding = PaddingValues(padding.dp)
    ) {
        if (icon != null) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(size.dp).padding(end = 4.dp)
            )
        }
        Text(text)
    }
}
