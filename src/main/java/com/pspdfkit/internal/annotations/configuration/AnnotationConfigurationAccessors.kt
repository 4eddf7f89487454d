/*
 * Reads each configuration value from the builder's AnnotationConfigurationMap by its typed key,
 * with the second argument as the value when the map has none. Every property is an open getter
 * evaluated on each read, so a subclass can override one, and entries added to the map later show
 * through. Most fallbacks here differ from the defaults that
 * AnnotationConfigurationBuilderWithContext.prepareForBuild fills for supported properties, so
 * these fallbacks mainly show for properties the builder left unfilled. Concrete configuration
 * classes such as EraserConfigurationImpl inherit these getters and pair them with a public
 * configuration type.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import java.util.EnumSet

/** The getters of all configuration interfaces, read from the builder's map. */
internal abstract class AnnotationConfigurationAccessors(private val properties: AnnotationConfigurationMap) {
    /**
     * The builder's init stores this set, so the empty fallback only applies to a map that lacks
     * the entry.
     */
    open val supportedProperties: EnumSet<AnnotationProperty>
        get() = properties[AnnotationConfigurationKey.SUPPORTED_PROPERTIES, EnumSet.noneOf(AnnotationProperty::class.java)]
    open val isZIndexEditingEnabled: Boolean get() = properties[AnnotationConfigurationKey.Z_INDEX_EDITING_ENABLED, true]
    open val forceDefaults: Boolean get() = properties[AnnotationConfigurationKey.FORCE_DEFAULTS, false]
    /**
     * The colour fallbacks of 0 apply when prepareForBuild skipped the key, for example when COLOR
     * is not among the supported properties.
     */
    open val defaultColor: Int get() = properties[AnnotationConfigurationKey.DEFAULT_COLOR, 0]
    open val availableColors: List<Int> get() = properties[AnnotationConfigurationKey.AVAILABLE_COLORS, emptyList()]
    open val customColorPickerEnabled: Boolean get() = properties[AnnotationConfigurationKey.CUSTOM_COLOR_PICKER_ENABLED, true]
    open val defaultFillColor: Int get() = properties[AnnotationConfigurationKey.DEFAULT_FILL_COLOR, 0]
    open val availableFillColors: List<Int> get() = properties[AnnotationConfigurationKey.AVAILABLE_FILL_COLORS, emptyList()]
    open val defaultOutlineColor: Int get() = properties[AnnotationConfigurationKey.DEFAULT_OUTLINE_COLOR, 0]
    open val availableOutlineColors: List<Int> get() = properties[AnnotationConfigurationKey.AVAILABLE_OUTLINE_COLORS, emptyList()]
    /**
     * The fallback range here is 0..40. With THICKNESS supported, prepareForBuild fills a default
     * of 5 with a range of 1..40, or 0 with a range of 0..40 for FREETEXT.
     */
    open val defaultThickness: Float get() = properties[AnnotationConfigurationKey.DEFAULT_THICKNESS, 0f]
    open val minThickness: Float get() = properties[AnnotationConfigurationKey.MIN_THICKNESS, 0f]
    open val maxThickness: Float get() = properties[AnnotationConfigurationKey.MAX_THICKNESS, 40f]
    /**
     * The alpha fallback range is 0..1, while prepareForBuild fills a minimum of 0.1 when
     * ANNOTATION_ALPHA is supported.
     */
    open val defaultAlpha: Float get() = properties[AnnotationConfigurationKey.DEFAULT_ALPHA, 1f]
    open val minAlpha: Float get() = properties[AnnotationConfigurationKey.MIN_ALPHA, 0f]
    open val maxAlpha: Float get() = properties[AnnotationConfigurationKey.MAX_ALPHA, 1f]
    /**
     * All three text size fallbacks are 0, so without TEXT_SIZE support the range is 0..0. With
     * support, the builder fills 18 within 6..144.
     */
    open val defaultTextSize: Float get() = properties[AnnotationConfigurationKey.DEFAULT_TEXT_SIZE, 0f]
    open val minTextSize: Float get() = properties[AnnotationConfigurationKey.MIN_TEXT_SIZE, 0f]
    open val maxTextSize: Float get() = properties[AnnotationConfigurationKey.MAX_TEXT_SIZE, 0f]
    /**
     * The nullable getters use the one-argument lookup and give null when unset. The builder fills
     * DEFAULT_FONT only for FONT support.
     */
    open val defaultFont: Font? get() = properties[AnnotationConfigurationKey.DEFAULT_FONT]
    open val availableFonts: List<Font> get() = properties[AnnotationConfigurationKey.AVAILABLE_FONTS, emptyList()]
    open val defaultBorderStylePreset: BorderStylePreset? get() = properties[AnnotationConfigurationKey.DEFAULT_BORDER_STYLE]
    open val borderStylePresets: List<BorderStylePreset> get() = properties[AnnotationConfigurationKey.BORDER_STYLE_PRESETS, emptyList()]
    open val defaultLineEnds: Pair<LineEndType, LineEndType>? get() = properties[AnnotationConfigurationKey.DEFAULT_LINE_ENDS]
    open val availableLineEnds: List<LineEndType> get() = properties[AnnotationConfigurationKey.AVAILABLE_LINE_ENDS, emptyList()]
    /**
     * Neither the overlay text, icon, scale nor precision keys are filled by the builder's
     * defaults, so these stay null or empty unless a setter stored them.
     */
    open val defaultOverlayText: String? get() = properties[AnnotationConfigurationKey.DEFAULT_OVERLAY_TEXT]
    open val defaultRepeatOverlayText: Boolean get() = properties[AnnotationConfigurationKey.DEFAULT_REPEAT_OVERLAY_TEXT, false]
    open val defaultIconName: String? get() = properties[AnnotationConfigurationKey.DEFAULT_ICON_NAME]
    open val availableIconNames: List<String> get() = properties[AnnotationConfigurationKey.AVAILABLE_ICON_NAMES, emptyList()]
    open val defaultScale: Scale? get() = properties[AnnotationConfigurationKey.DEFAULT_SCALE]
    open val defaultPrecision: MeasurementPrecision? get() = properties[AnnotationConfigurationKey.DEFAULT_MEASUREMENT_PRECISION]
    open val stampPickerItems: List<StampPickerItem> get() = properties[AnnotationConfigurationKey.STAMP_PICKER_ITEMS, emptyList()]
    /**
     * These are fixed fallbacks of 22050 and 300000; no default filling in the builder sets them.
     */
    open val audioRecordingSampleRate: Int get() = properties[AnnotationConfigurationKey.AUDIO_RECORDING_SAMPLE_RATE, 22050]
    open val audioRecordingTimeLimit: Int get() = properties[AnnotationConfigurationKey.AUDIO_RECORDING_TIME_LIMIT, 300000]
    /**
     * Both resizing directions are allowed unless a value of false was stored.
     */
    open val isHorizontalResizingEnabled: Boolean get() = properties[AnnotationConfigurationKey.HORIZONTAL_RESIZING_ENABLED, true]
    open val isVerticalResizingEnabled: Boolean get() = properties[AnnotationConfigurationKey.VERTICAL_RESIZING_ENABLED, true]
}

/**
 * Adds no members of its own. It exposes the inherited getters under the public eraser tool
 * configuration type.
 */
internal class EraserConfigurationImpl(properties: AnnotationConfigurationMap) :
    AnnotationConfigurationAccessors(properties),
    com.pspdfkit.annotations.configuration.EraserToolConfiguration
