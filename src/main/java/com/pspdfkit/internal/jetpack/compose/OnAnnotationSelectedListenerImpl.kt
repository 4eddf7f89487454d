/*
 * Adapts the annotation manager's selection listener to three function values, so callers can pass
 * lambdas instead of implementing the interface. Each override forwards its arguments unchanged to
 * the matching callback.
 */
package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * No logic runs here beyond forwarding, so any selection behaviour lives entirely in the supplied
 * lambdas.
 */
internal class OnAnnotationSelectedListenerImpl(
  val prepareCallback: (controller: AnnotationSelectionController, annotation: Annotation, annotationCreated: Boolean) -> Boolean,
  val selectionCallback: (annotation: Annotation, annotationCreated: Boolean) -> Unit,
  val selectionFinishedCallback: (annotation: List<Annotation>, annotationCreated: Boolean) -> Unit,
) : AnnotationManager.OnAnnotationSelectedListener {

  override fun onAnnotationSelected(annotation: Annotation, annotationCreated: Boolean) =
    selectionCallback(annotation, annotationCreated)

  override fun onAnnotationSelectionFinished(
    annotation: List<Annotation>,
    annotationCreated: Boolean,
  ) = selectionFinishedCallback(annotation, annotationCreated)

  /**
   * The Boolean from prepareCallback is returned directly as this listener's answer.
   */
  override fun onPrepareAnnotationSelection(
    controller: AnnotationSelectionController,
    annotation: Annotation,
    annotationCreated: Boolean,
  ) = prepareCallback(controller, annotation, annotationCreated)
}
