/*
 * Stand-in for the resource API of org.jetbrains.compose.components:components-resources, which is not served for
 * the Compose 1.7 set this build uses. Only the members the app calls; a resource is an Android resource id and is
 * read through Compose's Android resource functions.
 */
package org.jetbrains.compose.resources

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

class StringResource(@StringRes val id: Int)

class DrawableResource(@DrawableRes val id: Int)

@Composable
fun stringResource(resource: StringResource): String = androidx.compose.ui.res.stringResource(resource.id)

@Composable
fun painterResource(resource: DrawableResource): Painter = androidx.compose.ui.res.painterResource(resource.id)

@Composable
fun imageVectorResource(resource: DrawableResource): ImageVector = ImageVector.vectorResource(resource.id)
