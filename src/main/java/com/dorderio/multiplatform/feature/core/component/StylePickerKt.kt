/*
 * Renders a heading over a horizontally scrolling strip of tiles: a fixed "no style" tile first,
 * then one image tile per entry in artStyles. Tapping a tile reports the choice through
 * onStyleSelected, with null standing for the "no style" tile. The composable keeps no selection
 * state of its own, and every highlight is computed from selectedStyle alone. The caller must
 * therefore pass the reported value back in as selectedStyle, or the highlight never moves.
 */
package com.dorderio.multiplatform.feature.core.component

import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import org.jetbrains.compose.resources.imageVectorResource
import org.jetbrains.compose.resources.stringResource
import model.ArtStyle
import resources.Res
import resources.choose_style
import resources.no_style
import resources.no_style_icon
import ui.clickableItem

@Composable
fun StylePicker(
    modifier: Modifier = Modifier,
    artStyles: List<ArtStyle>,
    selectedStyle: ArtStyle?,
    onStyleSelected: (ArtStyle?) -> Unit
) {
    val imageSize = 100.dp
    // Serves two purposes: it is the extra height each tile column reserves below the 100dp image
    // for its label (100 + 24 = 124dp), and it is the size of the no-style icon.
    val spacing = 24.dp
    // Also used as the Row's vertical padding, so the strip gets 16dp above and below as well as
    // at its sides.
    val horizontalPadding = 16.dp
    val itemSpacing = 8.dp
    val borderSize = 1.dp
    val borderRadius = 12.dp

    // In the Row below, the vertical padding sits outside horizontalScroll and the horizontal
    // padding inside it, so the 16dp side inset scrolls with the tiles instead of staying fixed at
    // the viewport edges.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Section title
        Text(
            text = stringResource(Res.string.choose_style),
            modifier = Modifier.padding(horizontal = horizontalPadding),
            style = MaterialTheme.typography.headlineSmall
        )

        // Styles row
        Row(
            modifier = Modifier
                .padding(vertical = horizontalPadding)
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
            verticalAlignment = Alignment.Top
        ) {
            // "No style" option
            Column(
                modifier = Modifier
                    .width(imageSize)
                    .height(spacing + imageSize),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Unlike the style tiles, this border uses onBackground rather than transparent
                // when unselected, so its outline stays visible at all times. The border is
                // applied before clip, and the click handler comes after clip.
                Box(
                    modifier = Modifier
                        .size(imageSize)
                        .border(
                            width = borderSize,
                            color = (if (selectedStyle == null)
                                MaterialTheme.colorScheme.secondary
                            else MaterialTheme.colorScheme.onBackground),
                            shape = RoundedCornerShape(borderRadius)
                        )
                        .clip(RoundedCornerShape(borderRadius))
                        .clickableItem {
                            // Null is how the caller learns that no style was chosen.
                            onStyleSelected(null)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The tint follows the same null check as the border, so the icon and its
                    // outline change colour together.
                    Icon(
                        imageVector = imageVectorResource(Res.drawable.no_style_icon),
                        contentDescription = null,
                        modifier = Modifier.size(spacing),
                        tint = if (selectedStyle == null)
                            MaterialTheme.colorScheme.secondary
                        else MaterialTheme.colorScheme.onBackground
                    )
                }
                // When unselected, the label falls back to onSurface, while the border and icon
                // above use onBackground.
                Text(
                    text = stringResource(Res.string.no_style),
                    modifier = Modifier.padding(top = itemSpacing),
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = (if (selectedStyle == null)
                            MaterialTheme.colorScheme.secondary
                        else MaterialTheme.colorScheme.onSurface)
                    ),
                    fontWeight = FontWeight.SemiBold,
                )
            }


            // Every style gets the same fixed 100 by 124dp column as the no-style tile. If the
            // list is empty, only the no-style tile is shown.
            artStyles.forEach { artStyle ->
                Column(
                    modifier = Modifier
                        .width(imageSize)
                        .height(spacing + imageSize),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .size(imageSize)
                            .border(
                                width = borderSize,
                                color = (selectedStyle?.let {
                                    // Tiles are matched by id rather than by object equality. When
                                    // selectedStyle is null, let is skipped and the elvis below
                                    // returns transparent, so no style tile is outlined.
                                    if (it.id == artStyle.id) {
                                        MaterialTheme.colorScheme.secondary
                                    } else {
                                        Color.Transparent
                                    }
                                }
                                    ?: Color.Transparent),
                                shape = RoundedCornerShape(borderRadius)
                            )
                            .clip(RoundedCornerShape(borderRadius))
                            .clickableItem {
                                // The tapped style is reported even if it is already selected, so
                                // tapping it again does not clear the selection; only the no-style
                                // tile does.
                                onStyleSelected(artStyle)
                            },
                        contentAlignment = Alignment.TopStart,

                        ) {
                        // The URL is built by joining imageBaseUrl() and imagePath() with nothing
                        // between them, so any separator has to come from one of those two values.
                        // A spinner shows while the image loads. The error slot is empty, so a
                        // failed load leaves a blank tile.
                        SubcomposeAsyncImage(
                            model = "${artStyle.imageBaseUrl()}${artStyle.imagePath()}",
                            contentDescription = null,
                            modifier = Modifier.size(imageSize),
                            loading = {
                                CircularProgressIndicator()
                            },
                            error = {},
                            alignment = Alignment.Center
                        )
                    }

                    // The style's name is resolved as a string resource rather than shown as raw
                    // text.
                    Text(
                        text = stringResource(artStyle.name),
                        modifier = Modifier.padding(top = itemSpacing),
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = (selectedStyle?.let {
                                // This uses the same id test as the border, so the selected tile's
                                // outline and label both turn secondary. With no selection, every
                                // label is onSurface.
                                if (it.id == artStyle.id) {
                                    MaterialTheme.colorScheme.secondary
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                }
                            }
                                ?: MaterialTheme.colorScheme.onSurface)
                        ),
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}
