package com.pspdfkit.internal.annotations.configuration

import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.configuration.annotations.AnnotationAggregationStrategy
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import java.util.EnumSet

/**
 * A key used to put configuration values into an [AnnotationConfigurationMap].
 */
class AnnotationConfigurationKey<T> {

  companion object {

    /**
     * Specifies a set of [AnnotationProperty] that will be supported at the time of the configuration.
     *
     * Value type: [EnumSet] of [AnnotationProperty]
     */
    @JvmField
    val SUPPORTED_PROPERTIES: AnnotationConfigurationKey<EnumSet<AnnotationProperty>> = AnnotationConfigurationKey()

    /**
     * Specifies whether default annotation properties should be forced before enabling the annotation tool.
     *
     * Value type: Boolean
     */
    @JvmField
    val FORCE_DEFAULTS: AnnotationConfigurationKey<Boolean> = AnnotationConfigurationKey()

    /**
     * Enables editing the Z-index property of the annotation.
     *
     * Value type: Boolean
     */
    @JvmField
    val Z_INDEX_EDITING_ENABLED: AnnotationConfigurationKey<Boolean> = AnnotationConfigurationKey()

    // region: Color

    /**
     * Specifies a default color the tool should display.
     *
     * Value type: [Int]
     */
    @JvmField
    val DEFAULT_COLOR: AnnotationConfigurationKey<Int> = AnnotationConfigurationKey()

    /**
     * Specifies colors of various distinct swatches.
     *
     * Value type: [List] of [Int]
     */
    @JvmField
    val AVAILABLE_COLORS: AnnotationConfigurationKey<List<Int>> = AnnotationConfigurationKey()

    /**
     * Specifies a default fill color.
     *
     * Value type: [Int]
     */
    @JvmField
    val DEFAULT_FILL_COLOR: AnnotationConfigurationKey<Int> = AnnotationConfigurationKey()

    /**
     * Specifies fill colors of various distinct swatches.
     *
     * Value type: [List] of [Int]
     */
    @JvmField
    val AVAILABLE_FILL_COLORS: AnnotationConfigurationKey<List<Int>> = AnnotationConfigurationKey()

    /**
     * Specifies a default outline color.
     *
     * Value type: [Int]
     */
    @JvmField
    val DEFAULT_OUTLINE_COLOR: AnnotationConfigurationKey<Int> = AnnotationConfigurationKey()

    /**
     * Specifies outline colors of various distinct swatches.
     *
     * Value type: [List] of [Int]
     */
    @JvmField
    val AVAILABLE_OUTLINE_COLORS: AnnotationConfigurationKey<List<Int>> = AnnotationConfigurationKey()

    /**
     * Specifies whether the user can choose any color.
     *
     * Value type: Boolean
     */
    @JvmField
    val CUSTOM_COLOR_PICKER_ENABLED: AnnotationConfigurationKey<Boolean> = AnnotationConfigurationKey()

    // endregion

    // region: Thickness

    /**
     * Specifies a thickness of the tool.
     *
     * Value type: Float
     */
    @JvmField
    val DEFAULT_THICKNESS: AnnotationConfigurationKey<Float> = AnnotationConfigurationKey()

    /**
     * Specifies a minimal thickness of the tool.
     *
     * Value type: Float
     */
    @JvmField
    val MIN_THICKNESS: AnnotationConfigurationKey<Float> = AnnotationConfigurationKey()

    /**
     * Specifies a maximum thickness of the tool.
     *
     * Value type: Float
     */
    @JvmField
    val MAX_THICKNESS: AnnotationConfigurationKey<Float> = AnnotationConfigurationKey()

    // endregion

    // region: Text Size

    /**
     * Specifies a text size of the tool.
     *
     * Value type: Float
     */
    @JvmField
    val DEFAULT_TEXT_SIZE: AnnotationConfigurationKey<Float> = AnnotationConfigurationKey()

    /**
     * Specifies a minimal text size of the tool.
     *
     * Value type: Float
     */
    @JvmField
    val MIN_TEXT_SIZE: AnnotationConfigurationKey<Float> = AnnotationConfigurationKey()

    /**
     * Specifies a maximum text size of the tool.
     *
     * Value type: Float
     */
    @JvmField
    val MAX_TEXT_SIZE: AnnotationConfigurationKey<Float> = AnnotationConfigurationKey()

    // endregion

    // region: Alpha

    /**
     * Specifies a default tool alpha.
     *
     * Value type: Float
     */
    @JvmField
    val DEFAULT_ALPHA: AnnotationConfigurationKey<Float> = AnnotationConfigurationKey()

    /**
     * Specifies a minimal tool alpha.
     *
     * Value type: Float
     */
    @JvmField
    val MIN_ALPHA: AnnotationConfigurationKey<Float> = AnnotationConfigurationKey()

    /**
     * Specifies a maximum tool alpha.
     *
     * Value type: Float
     */
    @JvmField
    val MAX_ALPHA: AnnotationConfigurationKey<Float> = AnnotationConfigurationKey()

    // endregion

    /**
     * Specifies whether to preview the annotation move or resize when a move or resize tool is used.
     *
     * Value type: Boolean
     */
    @JvmField
    val IS_PREVIEW_ENABLED: AnnotationConfigurationKey<Boolean> = AnnotationConfigurationKey()

    /**
     * Specifies a default [AnnotationAggregationStrategy].
     *
     * Value type: [AnnotationAggregationStrategy]
     */
    @JvmField
    val AGGREGATION_STRATEGY: AnnotationConfigurationKey<AnnotationAggregationStrategy> = AnnotationConfigurationKey()

    /**
     * Specifies a default [BorderStylePreset].
     *
     * Value type: [BorderStylePreset]
     */
    @JvmField
    val DEFAULT_BORDER_STYLE: AnnotationConfigurationKey<BorderStylePreset> = AnnotationConfigurationKey()

    /**
     * Specifies a [List] of supported [BorderStylePreset]s.
     *
     * Value type: [List] of [BorderStylePreset]
     */
    @JvmField
    val BORDER_STYLE_PRESETS: AnnotationConfigurationKey<List<BorderStylePreset>> = AnnotationConfigurationKey()

    /**
     * Specifies a default [androidx.core.util.Pair] of [LineEndType]s.
     *
     * Value type: [androidx.core.util.Pair] of [LineEndType]
     */
    @JvmField
    val DEFAULT_LINE_ENDS: AnnotationConfigurationKey<Pair<LineEndType, LineEndType>> = AnnotationConfigurationKey()

    /**
     * Specifies a [List] of [LineEndType]s.
     *
     * Value type: [List] of [LineEndType]
     */
    @JvmField
    val AVAILABLE_LINE_ENDS: AnnotationConfigurationKey<List<LineEndType>> = AnnotationConfigurationKey()

    /**
     * Specifies a default [Font].
     *
     * Value type: [Font]
     */
    @JvmField
    val DEFAULT_FONT: AnnotationConfigurationKey<Font> = AnnotationConfigurationKey()

    /**
     * Specifies a [List] of available [Font]s.
     *
     * Value type: [List] of [Font]
     */
    @JvmField
    val AVAILABLE_FONTS: AnnotationConfigurationKey<List<Font>> = AnnotationConfigurationKey()

    /**
     * Specifies the stamp items offered by the stamp picker.
     *
     * Value type: [List] of [StampPickerItem]
     */
    @JvmField
    val STAMP_PICKER_ITEMS: AnnotationConfigurationKey<List<StampPickerItem>> = AnnotationConfigurationKey()

    /**
     * Specifies whether the default overlay text should be repeated.
     *
     * Value type: [Boolean]
     */
    @JvmField
    val DEFAULT_REPEAT_OVERLAY_TEXT: AnnotationConfigurationKey<Boolean> = AnnotationConfigurationKey()

    /**
     * Specifies a default overlay text.
     *
     * Value type: [String]
     */
    @JvmField
    val DEFAULT_OVERLAY_TEXT: AnnotationConfigurationKey<String> = AnnotationConfigurationKey()

    /**
     * Specifies a default icon name.
     *
     * Value type: [String]
     */
    @JvmField
    val DEFAULT_ICON_NAME: AnnotationConfigurationKey<String> = AnnotationConfigurationKey()

    /**
     * Specifies a [List] of supported icon names.
     *
     * Value type: [List] of [String]
     */
    @JvmField
    val AVAILABLE_ICON_NAMES: AnnotationConfigurationKey<List<String>> = AnnotationConfigurationKey()

    /**
     * Specifies a time limit for the audio recording.
     *
     * Value type: [Int]
     */
    @JvmField
    val AUDIO_RECORDING_TIME_LIMIT: AnnotationConfigurationKey<Int> = AnnotationConfigurationKey()

    /**
     * Specifies a sample rate for the audio recording (in Hz).
     *
     * Value type: [Int]
     */
    @JvmField
    val AUDIO_RECORDING_SAMPLE_RATE: AnnotationConfigurationKey<Int> = AnnotationConfigurationKey()

    /**
     * Enables the user to resize the annotation along the y axis.
     *
     * Value type: [Boolean]
     */
    @JvmField
    val VERTICAL_RESIZING_ENABLED: AnnotationConfigurationKey<Boolean> = AnnotationConfigurationKey()

    /**
     * Enables the user to resize the annotation along the x axis.
     *
     * Value type: [Boolean]
     */
    @JvmField
    val HORIZONTAL_RESIZING_ENABLED: AnnotationConfigurationKey<Boolean> = AnnotationConfigurationKey()

    /**
     * Specifies a default [Scale] used by measurement tools.
     */
    @JvmField
    val DEFAULT_SCALE: AnnotationConfigurationKey<Scale> = AnnotationConfigurationKey()

    /**
     * Specifies the default [MeasurementPrecision] value.
     */
    @JvmField
    val DEFAULT_MEASUREMENT_PRECISION: AnnotationConfigurationKey<MeasurementPrecision> = AnnotationConfigurationKey()
  }

  /**
   * Casts the object to a type described by this [AnnotationConfigurationKey].
   */
  @Suppress("UNCHECKED_CAST")
  fun cast(obj: Any): T = obj as T
}
