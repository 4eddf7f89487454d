/*
 * Stores each setter's value in a shared AnnotationConfigurationMap under a typed key, and returns
 * the builder cast to its public type B, so chained calls keep the subclass type. The base
 * constructor records the supported properties first. The context-aware subclass's prepareForBuild
 * then fills, for each supported property group, the defaults the caller left unset, using
 * tool-specific choices for colour and thickness. It has to run before the map is read for those
 * defaults to appear. The accessor classes read a map of this type with their own fallbacks.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import android.graphics.Color
import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.internal.Modules
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import java.util.EnumSet

/** Collects the values of a configuration builder into [properties]; [B] is the public builder type returned by the setters. */
internal abstract class AnnotationConfigurationBuilder<B>(vararg supportedProperties: AnnotationProperty) {
    /**
     * Holds every value set so far. It is protected so subclasses can read it and so
     * prepareForBuild can fill the gaps.
     */
    protected val properties = AnnotationConfigurationMap()

    init {
        // EnumSet.copyOf throws on an empty plain collection, hence the noneOf branch. With no
        // arguments the supported set is empty, and prepareForBuild fills nothing.
        properties.put(
            AnnotationConfigurationKey.SUPPORTED_PROPERTIES,
            if (supportedProperties.isEmpty()) EnumSet.noneOf(AnnotationProperty::class.java) else EnumSet.copyOf(supportedProperties.toList()),
        )
    }

    /**
     * This is an unchecked cast. It is only correct when the concrete builder is a B; a wrong B
     * fails later with a ClassCastException where the result is used as B.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun getThis(): B = this as B

    /**
     * Overwrites any earlier value for the key, so the last setter call wins and prepareForBuild
     * will not replace it.
     */
    private fun <T> put(key: AnnotationConfigurationKey<T>, value: T): B {
        properties.put(key, value)
        return getThis()
    }

    /**
     * Each setter only stores its value; no range check happens here, so an alpha of 2 or a
     * thickness below the minimum is kept as given.
     */
    fun setDefaultColor(color: Int): B = put(AnnotationConfigurationKey.DEFAULT_COLOR, color)
    fun setDefaultFillColor(color: Int): B = put(AnnotationConfigurationKey.DEFAULT_FILL_COLOR, color)
    fun setDefaultThickness(thickness: Float): B = put(AnnotationConfigurationKey.DEFAULT_THICKNESS, thickness)
    fun setDefaultAlpha(alpha: Float): B = put(AnnotationConfigurationKey.DEFAULT_ALPHA, alpha)
    fun setDefaultTextSize(textSize: Float): B = put(AnnotationConfigurationKey.DEFAULT_TEXT_SIZE, textSize)
    fun setZIndexEditingEnabled(enabled: Boolean): B = put(AnnotationConfigurationKey.Z_INDEX_EDITING_ENABLED, enabled)
    fun setForceDefaults(forceDefaults: Boolean): B = put(AnnotationConfigurationKey.FORCE_DEFAULTS, forceDefaults)
}

/** A builder that fills the defaults of its [annotationTool] for the supported properties left unset. */
internal abstract class AnnotationConfigurationBuilderWithContext<B>(
    protected val context: Context,
    protected val annotationTool: AnnotationTool,
    vararg supportedProperties: AnnotationProperty,
) : AnnotationConfigurationBuilder<B>(*supportedProperties) {

    /**
     * A key counts as unset only when the map yields null, so an explicit caller value survives,
     * even 0 or false.
     */
    private fun <T> putIfUnset(key: AnnotationConfigurationKey<T>, value: T) {
        if (properties[key] == null) properties.put(key, value)
    }

    /**
     * Relies on the SUPPORTED_PROPERTIES entry from init, and the !! throws if it is missing.
     * Groups whose property is unsupported get no entries, so the accessors' fallbacks apply to
     * them.
     */
    protected fun prepareForBuild() {
        val supported = properties[AnnotationConfigurationKey.SUPPORTED_PROPERTIES]!!
        if (AnnotationProperty.COLOR in supported) {
            // For example, an INK tool with COLOR supported and no setDefaultColor call gets
            // Color.BLUE and the six DEFAULT_COLORS.
            putIfUnset(AnnotationConfigurationKey.DEFAULT_COLOR, defaultColor(annotationTool))
            putIfUnset(AnnotationConfigurationKey.AVAILABLE_COLORS, DEFAULT_COLORS)
        }
        if (AnnotationProperty.FILL_COLOR in supported) {
            putIfUnset(AnnotationConfigurationKey.DEFAULT_FILL_COLOR, Color.TRANSPARENT)
            // Transparent is listed before the six shared colours, making seven fill choices in
            // all.
            putIfUnset(AnnotationConfigurationKey.AVAILABLE_FILL_COLORS, listOf(Color.TRANSPARENT) + DEFAULT_COLORS)
        }
        if (AnnotationProperty.OUTLINE_COLOR in supported) {
            putIfUnset(AnnotationConfigurationKey.DEFAULT_OUTLINE_COLOR, Color.RED)
            putIfUnset(AnnotationConfigurationKey.AVAILABLE_OUTLINE_COLORS, DEFAULT_COLORS)
        }
        if (AnnotationProperty.THICKNESS in supported) {
            // FREETEXT gets a default of 0 within 0..40; every other tool gets 5 within 1..40.
            putIfUnset(AnnotationConfigurationKey.DEFAULT_THICKNESS, if (annotationTool == AnnotationTool.FREETEXT) 0f else 5f)
            putIfUnset(AnnotationConfigurationKey.MIN_THICKNESS, if (annotationTool == AnnotationTool.FREETEXT) 0f else 1f)
            putIfUnset(AnnotationConfigurationKey.MAX_THICKNESS, 40f)
        }
        if (AnnotationProperty.ANNOTATION_ALPHA in supported) {
            putIfUnset(AnnotationConfigurationKey.DEFAULT_ALPHA, 1f)
            // A minimum of 0.1, unlike the accessor fallback of 0.
            putIfUnset(AnnotationConfigurationKey.MIN_ALPHA, 0.1f)
            putIfUnset(AnnotationConfigurationKey.MAX_ALPHA, 1f)
        }
        if (AnnotationProperty.TEXT_SIZE in supported) {
            putIfUnset(AnnotationConfigurationKey.DEFAULT_TEXT_SIZE, 18f)
            putIfUnset(AnnotationConfigurationKey.MIN_TEXT_SIZE, 6f)
            putIfUnset(AnnotationConfigurationKey.MAX_TEXT_SIZE, 144f)
        }
        if (AnnotationProperty.BORDER_STYLE in supported) {
            putIfUnset(AnnotationConfigurationKey.DEFAULT_BORDER_STYLE, BorderStylePreset.SOLID)
            putIfUnset(AnnotationConfigurationKey.BORDER_STYLE_PRESETS, listOf(BorderStylePreset.SOLID, BorderStylePreset.DASHED))
        }
        if (AnnotationProperty.LINE_ENDS in supported) {
            putIfUnset(AnnotationConfigurationKey.DEFAULT_LINE_ENDS, Pair(LineEndType.NONE, LineEndType.NONE))
            // Offers every LineEndType value, with NONE at both ends as the default.
            putIfUnset(AnnotationConfigurationKey.AVAILABLE_LINE_ENDS, LineEndType.values().toList())
        }
        if (AnnotationProperty.FONT in supported) {
            // blockingGet waits for the font manager's result on the calling thread, so preparing
            // a builder with FONT support blocks until the default font is available.
            putIfUnset(AnnotationConfigurationKey.DEFAULT_FONT, Modules.getSystemFontManager().defaultAnnotationFont.blockingGet())
        }
    }

    private companion object {
        /**
         * The same six colours back the colour, fill and outline lists.
         */
        val DEFAULT_COLORS = listOf(Color.BLACK, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.WHITE)

        /**
         * HIGHLIGHT and NOTE get yellow, both FREETEXT tools black, INK and MAGIC_INK blue, and
         * any other tool red.
         */
        fun defaultColor(tool: AnnotationTool): Int = when (tool) {
            AnnotationTool.HIGHLIGHT, AnnotationTool.NOTE -> Color.YELLOW
            AnnotationTool.FREETEXT, AnnotationTool.FREETEXT_CALLOUT -> Color.BLACK
            AnnotationTool.INK, AnnotationTool.MAGIC_INK -> Color.BLUE
            else -> Color.RED
        }
    }
}
