/*
 * Holds the annotation-creation state of a PdfFragment: the chosen tool and variant, plus a
 * mutable look that new annotations get. Page views ask it for a handler through
 * createPageModeHandler. They then report that handler's entry, exit and recycling, so
 * activePageModeHandlers lists the handlers currently in the mode. It also opens a plain text
 * dialog to edit an annotation's contents.
 */
package com.pspdfkit.internal.specialMode.handler

import android.content.Context
import android.graphics.Color
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.instant.views.page.InstantHighlightCommentHandler
import com.pspdfkit.internal.views.page.handler.AnnotationMultiSelectionModeHandler
import com.pspdfkit.internal.views.page.handler.AnnotationPageModeHandler
import com.pspdfkit.internal.views.page.handler.MeasurementDistanceAnnotationModeHandler
import com.pspdfkit.internal.views.page.handler.TextMarkupHandler
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * The annotation creation mode of a document fragment: the chosen tool with the look new annotations get. It makes
 * each page's handler for the tool and keeps those in the mode.
 */
internal class AnnotationCreationSpecialModeHandler(
    override val fragment: PdfFragment,
    val annotationTool: AnnotationTool,
    private val toolVariant: AnnotationToolVariant,
) : SpecialModeHandler {
    /**
     * requireContext throws once the fragment is detached, so this property and the editor dialog
     * work only while it is attached.
     */
    override val context: Context get() = fragment.requireContext()
    /**
     * Starting look: blue, no fill, thickness 5, fully opaque, solid border and no line ends.
     */
    override var color = Color.BLUE
    var fillColor = Color.TRANSPARENT
    var thickness = 5f
    override var alpha = 1f
    var borderStylePreset = BorderStylePreset.SOLID
    var lineEnds = Pair(LineEndType.NONE, LineEndType.NONE)
    var measurementValueConfiguration = MeasurementValueConfiguration.defaultConfiguration()
    /**
     * += does not check for duplicates, and -= drops only the first equal element, so a handler
     * added twice needs two exits.
     */
    val activePageModeHandlers = ArrayList<AnnotationPageModeHandler>()

    /** A page handler for the tool, or null for a tool that has none. */
    fun createPageModeHandler(): AnnotationPageModeHandler? = when (annotationTool) {
        AnnotationTool.ANNOTATION_MULTI_SELECTION -> AnnotationMultiSelectionModeHandler(this)
        // Distance measurement and scale calibration share one handler class, which gets the tool
        // to tell the two apart.
        AnnotationTool.MEASUREMENT_DISTANCE, AnnotationTool.MEASUREMENT_SCALE_CALIBRATION ->
            MeasurementDistanceAnnotationModeHandler(this, toolVariant, annotationTool)
        AnnotationTool.HIGHLIGHT, AnnotationTool.STRIKEOUT, AnnotationTool.UNDERLINE, AnnotationTool.SQUIGGLY ->
            TextMarkupHandler(this, toolVariant, annotationTool)
        AnnotationTool.INSTANT_HIGHLIGHT_COMMENT -> InstantHighlightCommentHandler(this, toolVariant)
        else -> null
    }

    fun onEnterAnnotationCreationMode(handler: AnnotationPageModeHandler) {
        activePageModeHandlers += handler
    }

    fun onExitAnnotationCreationMode(handler: AnnotationPageModeHandler) {
        activePageModeHandlers -= handler
    }

    /**
     * Recycling removes the handler exactly as exiting does.
     */
    fun onRecycleAnnotationCreationMode(handler: AnnotationPageModeHandler) {
        activePageModeHandlers -= handler
    }

    override fun showAnnotationEditor(annotation: Annotation) {
        val input = EditText(context).apply {
            id = android.R.id.edit
            setText(annotation.contents)
        }
        // Cancel just closes the dialog. Only OK writes the text back and tells the fragment that
        // the annotation changed, even when the text is unchanged.
        AlertDialog.Builder(context).setView(input).setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                annotation.contents = input.text.toString()
                fragment.notifyAnnotationHasChanged(annotation)
            }.show()
    }
}
