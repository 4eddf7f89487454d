/*
 * Builds redaction annotation configurations: the constructor registers the redaction tool with
 * colour, fill, outline, overlay text, repeat-overlay and note properties on the Context-aware
 * base, and build wraps the collected property map in RedactionAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class RedactionAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<RedactionAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.REDACTION,
        AnnotationProperty.COLOR,
        AnnotationProperty.FILL_COLOR,
        AnnotationProperty.OUTLINE_COLOR,
        AnnotationProperty.REPEAT_OVERLAY_TEXT,
        AnnotationProperty.OVERLAY_TEXT,
        AnnotationProperty.ANNOTATION_NOTE
    ),
    RedactionAnnotationConfiguration.Builder {
    override fun build(): RedactionAnnotationConfiguration {
        // The base preparation step runs before the map is handed to the Impl.
        prepareForBuild()
        return RedactionAnnotationConfigurationImpl(properties)
    }
}
