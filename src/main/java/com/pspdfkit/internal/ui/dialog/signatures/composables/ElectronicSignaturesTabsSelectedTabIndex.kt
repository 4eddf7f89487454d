/*
 * Supplies an integer state, starting at 0, that rememberSaveable keeps across configuration
 * changes and process recreation.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable

val ElectronicSignaturesTabsSelectedTabIndex: MutableIntState @Composable get() = rememberSaveable { mutableIntStateOf(0) }
