/*
 * Builds note annotation configurations from a Context for the NOTE tool, listing only color and
 * note icon. On build it wraps the prepared map.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class NoteAnnotationConfigurationBuilder(
    context: Context
) : AnnotationConfigurationBuilderWithContext<NoteAnnotationConfiguration.Builder>(
    context,
    AnnotationTool.NOTE,
    AnnotationProperty.COLOR,
    AnnotationProperty.NOTE_ICON
),
    NoteAnnotationConfiguration.Builder {

    override fun build(): NoteAnnotationConfiguration {
        // Runs first so its edits to the map are in the built configuration.
        prepareForBuild()
        return NoteAnnotationConfigurationImpl(properties)
    }
}
