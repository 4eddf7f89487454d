/*
 * Holds the three listener holders given at construction and exposes them unchanged as the
 * DocumentManager properties, adding no behaviour of its own.
 */
package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.jetpack.compose.interactors.AnnotationListener
import com.pspdfkit.jetpack.compose.interactors.DocumentListener
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.UiListener

internal class DocumentManagerImpl(
    override val documentListener: DocumentListener,
    override val annotationListener: AnnotationListener,
    override val uiListener: UiListener
) : DocumentManager
