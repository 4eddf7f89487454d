/* Stand-in for the PDF SDK's public API (the SDK can't be had here): annotation tool configurations and their builders. */
package com.pspdfkit.annotations.configuration

import androidx.core.util.Pair
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import java.util.EnumSet

enum class AnnotationProperty {
    COLOR, FILL_COLOR, OUTLINE_COLOR, THICKNESS, BORDER_STYLE, LINE_ENDS, LINE_ENDS_FILL_COLOR, TEXT_SIZE, FONT,
    ANNOTATION_ALPHA, ANNOTATION_NOTE, NOTE_ICON, OVERLAY_TEXT, REPEAT_OVERLAY_TEXT, SCALE, MEASUREMENT_PRECISION
}

interface AnnotationConfiguration {
    val supportedProperties: EnumSet<AnnotationProperty>
    val isZIndexEditingEnabled: Boolean
    val forceDefaults: Boolean

    interface Builder<B> {
        fun setDefaultColor(color: Int): B
        fun setDefaultFillColor(color: Int): B
        fun setDefaultThickness(thickness: Float): B
        fun setDefaultAlpha(alpha: Float): B
        fun setDefaultTextSize(textSize: Float): B
        fun setZIndexEditingEnabled(enabled: Boolean): B
        fun setForceDefaults(forceDefaults: Boolean): B
        fun build(): AnnotationConfiguration
    }
}

/** Looks up the configuration of an annotation type. */
interface AnnotationConfigurationRegistry {
    fun <T : AnnotationConfiguration> get(type: AnnotationType, clazz: Class<T>): T?
}

interface AnnotationColorConfiguration { val defaultColor: Int; val availableColors: List<Int>; val customColorPickerEnabled: Boolean }
interface AnnotationFillColorConfiguration { val defaultFillColor: Int; val availableFillColors: List<Int> }
interface AnnotationOutlineColorConfiguration { val defaultOutlineColor: Int; val availableOutlineColors: List<Int> }
interface AnnotationThicknessConfiguration { val defaultThickness: Float; val minThickness: Float; val maxThickness: Float }
interface AnnotationAlphaConfiguration { val defaultAlpha: Float; val minAlpha: Float; val maxAlpha: Float }
interface AnnotationTextSizeConfiguration { val defaultTextSize: Float; val minTextSize: Float; val maxTextSize: Float }
interface AnnotationFontConfiguration { val defaultFont: Font?; val availableFonts: List<Font> }
interface AnnotationBorderStyleConfiguration { val defaultBorderStylePreset: BorderStylePreset?; val borderStylePresets: List<BorderStylePreset> }
interface AnnotationLineEndsConfiguration { val defaultLineEnds: Pair<LineEndType, LineEndType>?; val availableLineEnds: List<LineEndType> }
interface AnnotationOverlayTextConfiguration { val defaultOverlayText: String?; val defaultRepeatOverlayText: Boolean }
interface AnnotationNoteIconConfiguration { val defaultIconName: String?; val availableIconNames: List<String> }
interface AnnotationMeasurementConfiguration { val defaultScale: Scale?; val defaultPrecision: MeasurementPrecision? }

interface InkAnnotationConfiguration : AnnotationConfiguration, AnnotationColorConfiguration, AnnotationFillColorConfiguration,
    AnnotationThicknessConfiguration, AnnotationAlphaConfiguration {
    interface Builder : AnnotationConfiguration.Builder<Builder> { override fun build(): InkAnnotationConfiguration }
}

interface FreeTextAnnotationConfiguration : AnnotationConfiguration, AnnotationColorConfiguration, AnnotationFillColorConfiguration,
    AnnotationTextSizeConfiguration, AnnotationAlphaConfiguration, AnnotationThicknessConfiguration, AnnotationBorderStyleConfiguration,
    AnnotationLineEndsConfiguration, AnnotationFontConfiguration {
    val isHorizontalResizingEnabled: Boolean
    val isVerticalResizingEnabled: Boolean
    interface Builder : AnnotationConfiguration.Builder<Builder> { override fun build(): FreeTextAnnotationConfiguration }
}

interface LineAnnotationConfiguration : AnnotationConfiguration, AnnotationColorConfiguration, AnnotationThicknessConfiguration,
    AnnotationBorderStyleConfiguration, AnnotationLineEndsConfiguration, AnnotationAlphaConfiguration {
    interface Builder : AnnotationConfiguration.Builder<Builder> { override fun build(): LineAnnotationConfiguration }
}

interface ShapeAnnotationConfiguration : AnnotationConfiguration, AnnotationColorConfiguration, AnnotationFillColorConfiguration,
    AnnotationThicknessConfiguration, AnnotationBorderStyleConfiguration, AnnotationAlphaConfiguration {
    interface Builder : AnnotationConfiguration.Builder<Builder> { override fun build(): ShapeAnnotationConfiguration }
}

interface MarkupAnnotationConfiguration : AnnotationConfiguration, AnnotationColorConfiguration, AnnotationAlphaConfiguration {
    interface Builder : AnnotationConfiguration.Builder<Builder> { override fun build(): MarkupAnnotationConfiguration }
}

interface NoteAnnotationConfiguration : AnnotationConfiguration, AnnotationColorConfiguration, AnnotationNoteIconConfiguration {
    interface Builder : AnnotationConfiguration.Builder<Builder> { override fun build(): NoteAnnotationConfiguration }
}

interface RedactionAnnotationConfiguration : AnnotationConfiguration, AnnotationColorConfiguration, AnnotationFillColorConfiguration,
    AnnotationOutlineColorConfiguration, AnnotationOverlayTextConfiguration {
    interface Builder : AnnotationConfiguration.Builder<Builder> { override fun build(): RedactionAnnotationConfiguration }
}

interface MeasurementAreaAnnotationConfiguration : AnnotationConfiguration, AnnotationColorConfiguration, AnnotationFillColorConfiguration,
    AnnotationThicknessConfiguration, AnnotationAlphaConfiguration, AnnotationBorderStyleConfiguration, AnnotationMeasurementConfiguration {
    interface Builder : AnnotationConfiguration.Builder<Builder> { override fun build(): MeasurementAreaAnnotationConfiguration }
}

interface MeasurementDistanceAnnotationConfiguration : AnnotationConfiguration, AnnotationColorConfiguration, AnnotationThicknessConfiguration,
    AnnotationAlphaConfiguration, AnnotationBorderStyleConfiguration, AnnotationLineEndsConfiguration, AnnotationMeasurementConfiguration {
    interface Builder : AnnotationConfiguration.Builder<Builder> { override fun build(): MeasurementDistanceAnnotationConfiguration }
}

interface MeasurementPerimeterAnnotationConfiguration : AnnotationConfiguration, AnnotationColorConfiguration, AnnotationThicknessConfiguration,
    AnnotationAlphaConfiguration, AnnotationBorderStyleConfiguration, AnnotationLineEndsConfiguration, AnnotationMeasurementConfiguration {
    interface Builder : AnnotationConfiguration.Builder<Builder> { override fun build(): MeasurementPerimeterAnnotationConfiguration }
}

interface FileAnnotationConfiguration : AnnotationConfiguration {
    interface Builder : AnnotationConfiguration.Builder<Builder> { override fun build(): FileAnnotationConfiguration }
}

interface SoundAnnotationConfiguration : AnnotationConfiguration {
    val audioRecordingSampleRate: Int
    val audioRecordingTimeLimit: Int
    interface Builder : AnnotationConfiguration.Builder<Builder> {
        fun setAudioRecordingSampleRate(sampleRate: Int): Builder
        fun setAudioRecordingTimeLimit(recordingTimeLimitMs: Int): Builder
        override fun build(): SoundAnnotationConfiguration
    }
}

interface StampAnnotationConfiguration : AnnotationConfiguration {
    val stampPickerItems: List<StampPickerItem>
    interface Builder : AnnotationConfiguration.Builder<Builder> {
        fun setAvailableStampPickerItems(stampPickerItems: MutableList<out StampPickerItem?>): Builder
        override fun build(): StampAnnotationConfiguration
    }
}

interface EraserToolConfiguration : AnnotationConfiguration, AnnotationThicknessConfiguration {
    interface Builder : AnnotationConfiguration.Builder<Builder> { override fun build(): EraserToolConfiguration }
}
