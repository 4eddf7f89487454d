/*
 * Builds the inspector rows used to edit annotation properties, turning configuration objects into
 * picker views. Most factory methods return null when there is nothing to offer: the configuration
 * is missing, its list is empty, or its range is invalid. Otherwise they build the view with a
 * localized label, pass the caller's listener through, and usually assign a fixed resource id. The
 * color pickers all run the same opacity check and the same choice of detail view before
 * construction. Context, configuration registry, measurement editor and preferences are read from
 * controller.fragment on every access, so the fragment must be attached whenever a factory method
 * runs.
 */
package com.pspdfkit.internal.views.inspector

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.annotations.measurements.MeasurementValueConfigurationEditor
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.ScaleAndPrecision
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.CustomColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView
import com.pspdfkit.ui.inspector.views.MeasurementValueConfigurationPickerListener
import com.pspdfkit.ui.inspector.views.PrecisionPickerInspectorView
import com.pspdfkit.ui.inspector.views.ScaleCalibrationPickerInspectorView
import com.pspdfkit.ui.inspector.views.ScaleNameInspectorView
import com.pspdfkit.ui.inspector.views.ScalePickerInspectorView
import com.pspdfkit.ui.inspector.views.ScaleSelectPickerInspectorView
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView
import com.pspdfkit.ui.inspector.views.SwitchInspectorView
import com.pspdfkit.ui.inspector.views.TextInputInspectorView
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView
import com.pspdfkit.ui.inspector.views.UnitsPickerInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController

/**
 * Subclasses supply the controller and may override it. Every derived property below reads through
 * it, so replacing the controller changes which fragment supplies context and configurations.
 */
abstract class AnnotationInspectorFactoryBase constructor(
    open val controller: FragmentSpecialModeController
) {

    /**
     * Throws if the default color or any of the available colors is not fully opaque.
     */
    private fun checkColorsAreFullyOpaque(@ColorInt defaultColor: Int, availableColors: List<Int>) {
        // The check runs before any view is constructed. A configuration with a non-opaque entry
        // or default therefore aborts the whole picker with IllegalArgumentException instead of
        // falling back to null. Whether a particular color passes is decided by ColorUtils.
        if (!ColorUtils.areFullyOpaque(availableColors) || !ColorUtils.isFullyOpaque(defaultColor)) {
            throw IllegalArgumentException("Annotation inspector does not support transparent colors other than android.graphics.Color.TRANSPARENT")
        }
    }

    /**
     * The inline row and its expanded detail view must show the same palette and starting color,
     * so callers pass the same list and default they give to the row.
     */
    private fun createColorPickerDetailView(
        customColorPickerEnabled: Boolean,
        availableColors: List<Int>,
        @ColorInt defaultColor: Int
    ): ColorPickerInspectorView.ColorPickerDetailView {
        // A configuration that enables the custom picker gets the custom detail view. Any other
        // configuration gets the plain palette detail view, built with its last argument set to
        // false.
        return if (customColorPickerEnabled) {
            CustomColorPickerInspectorDetailView(context, availableColors, defaultColor)
        } else {
            ColorPickerInspectorDetailView(context, availableColors, defaultColor, false)
        }
    }

    /**
     * Null and empty are treated alike, so a configuration with no colors yields no picker rather
     * than an empty palette.
     */
    private fun hasColors(availableColors: List<Int>?): Boolean {
        return availableColors != null && availableColors.isNotEmpty()
    }

    fun createAlphaPicker(
        alphaConfiguration: AnnotationAlphaConfiguration?,
        @FloatRange(from = 0.0, to = 1.0) defaultAlpha: Float,
        listener: SliderPickerInspectorView.SliderPickerListener?
    ): PropertyInspectorView? {
        // Null is returned when the configuration is missing or minAlpha exceeds maxAlpha. Equal
        // bounds still produce a slider, unlike the thickness and text-size pickers, which need a
        // strictly smaller minimum.
        if (alphaConfiguration != null && alphaConfiguration.minAlpha <= alphaConfiguration.maxAlpha) {
            // Alpha fractions become integer percentages by truncation, not rounding. For example,
            // min 0.1, max 1.0 and default 0.355 give a slider from 10 to 100 that starts at 35,
            // since 35.5 is cut down to 35. The chosen default is not clamped into the min–max
            // range.
            val minAlphaSlider = ((alphaConfiguration.minAlpha * 100).toInt())
            val maxAlphaSlider = ((alphaConfiguration.maxAlpha * 100).toInt())
            val defaultAlphaSlider = ((defaultAlpha * 100).toInt())
            // The format string places the slider value before a literal percent sign, because the
            // doubled percent escapes it.
            return SliderPickerInspectorView(
                context,
                LocalizationUtils.getString(context, R.string.pspdf__picker_opacity), "%1\$s %%",
                minAlphaSlider, maxAlphaSlider, defaultAlphaSlider,
                listener
            ).apply {
                // A fixed id lets the surrounding inspector find or replace this row, and lets
                // view state be restored across recreation.
                id = R.id.pspdf__annotation_inspector_view_alpha_picker
            }
        }
        return null
    }

    fun createBorderStylePicker(
        borderStyleConfiguration: AnnotationBorderStyleConfiguration?,
        defaultBorderStylePreset: BorderStylePreset,
        listener: BorderStylePickerInspectorView.BorderStylePickerListener?
    ): PropertyInspectorView? {
        // The empty-list check also guarantees that the index-0 fallback below has an element to
        // read.
        if (borderStyleConfiguration == null || borderStyleConfiguration.borderStylePresets.isEmpty()) {
            return null
        }

        val borderStylePresets = borderStyleConfiguration.borderStylePresets
        // The default is used only if it equals one of the configured presets; otherwise the first
        // preset is preselected. For example, presets [A, B] with default C start the picker on A.
        // The caller's default is never added to the list.
        val defaultPickerStyle = borderStylePresets.firstOrNull { it == defaultBorderStylePreset } ?: borderStylePresets[0]
        return BorderStylePickerInspectorView(
            context, LocalizationUtils.getString(this.context, R.string.pspdf__picker_line_style),
            borderStylePresets,
            defaultPickerStyle, listener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_border_style_picker
        }
    }

    fun createForegroundColorPicker(
        colorConfiguration: AnnotationColorConfiguration?,
        @ColorInt defaultColor: Int,
        isTextColor: Boolean,
        listener: ColorPickerInspectorView.ColorPickerListener?
    ): PropertyInspectorView? {
        // No foreground color picker is needed.
        if (colorConfiguration == null || !hasColors(colorConfiguration.availableColors)) {
            return null
        }

        // Transparent colors are not supported by the inspector.
        checkColorsAreFullyOpaque(defaultColor, colorConfiguration.availableColors)

        // The label is the text-color or the general-color string depending on isTextColor. The
        // same available colors and default feed both the row and its detail view.
        return ColorPickerInspectorView(
            context, if (isTextColor) LocalizationUtils.getString(
                context,
                R.string.pspdf__edit_menu_text_color
            ) else LocalizationUtils.getString(context, R.string.pspdf__edit_menu_color),
            colorConfiguration.availableColors, defaultColor,
            createColorPickerDetailView(
                colorConfiguration.customColorPickerEnabled(),
                colorConfiguration.availableColors,
                defaultColor
            ), listener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_foreground_color_picker
        }
    }

    /**
     * This returns the detail palette itself rather than a collapsible row, so it has no title.
     * The configuration's custom-color-picker setting is not consulted here.
     */
    fun createDetailedForegroundColorPicker(
        colorConfiguration: AnnotationColorConfiguration?,
        @ColorInt defaultColor: Int,
        listener: ColorPickerInspectorView.ColorPickerListener
    ): PropertyInspectorView? {
        // No foreground color picker is needed.
        if (colorConfiguration == null || !hasColors(colorConfiguration.availableColors)) {
            return null
        }

        // Transparent colors are not supported by the inspector.
        checkColorsAreFullyOpaque(defaultColor, colorConfiguration.availableColors)

        return ColorPickerInspectorDetailView(
            context,
            colorConfiguration.availableColors, defaultColor, false
        ).apply {
            // The listener is attached through the setter after construction because this detail
            // view's constructor takes no listener.
            setOnColorPickedListener(listener)
            // This reuses the foreground picker's id, so only one of the two foreground variants
            // should be placed in the same inspector.
            id = R.id.pspdf__annotation_inspector_view_foreground_color_picker
        }
    }

    fun createOutlineColorPicker(
        colorConfiguration: AnnotationOutlineColorConfiguration?,
        @ColorInt defaultColor: Int,
        listener: ColorPickerInspectorView.ColorPickerListener?
    ): PropertyInspectorView? {
        // No outline color picker is needed.
        if (colorConfiguration == null || !hasColors(colorConfiguration.availableOutlineColors)) {
            return null
        }
        // Transparent colors are not supported by the inspector.
        checkColorsAreFullyOpaque(defaultColor, colorConfiguration.availableOutlineColors)

        return ColorPickerInspectorView(
            context, LocalizationUtils.getString(context, R.string.pspdf__edit_menu_outline_color),
            colorConfiguration.availableOutlineColors, defaultColor,
            createColorPickerDetailView(
                colorConfiguration.customColorPickerEnabled(),
                colorConfiguration.availableOutlineColors,
                defaultColor
            ), listener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_outline_color_picker
        }
    }

    fun createFillColorPicker(
        colorConfiguration: AnnotationFillColorConfiguration?,
        @ColorInt defaultColor: Int,
        listener: ColorPickerInspectorView.ColorPickerListener?
    ): PropertyInspectorView? {
        // No fill color picker is needed.
        if (colorConfiguration == null || !hasColors(colorConfiguration.availableFillColors)) {
            return null
        }

        // Transparent colors are not supported by the inspector.
        checkColorsAreFullyOpaque(defaultColor, colorConfiguration.availableFillColors)

        return ColorPickerInspectorView(
            context, LocalizationUtils.getString(context, R.string.pspdf__edit_menu_fill_color),
            colorConfiguration.availableFillColors, defaultColor,
            createColorPickerDetailView(
                colorConfiguration.customColorPickerEnabled(),
                colorConfiguration.availableFillColors,
                defaultColor
            ), listener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_fill_color_picker
        }
    }

    fun createThicknessPicker(
        thicknessConfiguration: AnnotationThicknessConfiguration?,
        @FloatRange(from = 1.0) defaultThickness: Float,
        listener: SliderPickerInspectorView.SliderPickerListener?
    ): PropertyInspectorView? {
        // Equal or inverted bounds return null, because a slider needs a real span.
        if (thicknessConfiguration == null || thicknessConfiguration.minThickness >= thicknessConfiguration.maxThickness) {
            return null
        }

        // The float bounds and default are truncated to whole points. For example, min 1.5, max
        // 10.9 and default 4.7 become a 1–10 pt slider starting at 4.
        return SliderPickerInspectorView(
            context, LocalizationUtils.getString(context, R.string.pspdf__picker_thickness),
            LocalizationUtils.getString(context, R.string.pspdf__unit_pt),
            thicknessConfiguration.minThickness.toInt(), thicknessConfiguration.maxThickness.toInt(),
            defaultThickness.toInt(),
            listener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_thickness_picker
        }
    }

    fun createTextSizePicker(
        textSizeConfiguration: AnnotationTextSizeConfiguration?,
        @FloatRange(from = 1.0) defaultTextSize: Float,
        listener: SliderPickerInspectorView.SliderPickerListener?
    ): PropertyInspectorView? {
        // This follows the same rule as thickness: the minimum must be strictly below the maximum.
        // Sizes are truncated to integer points when passed to the slider.
        if (textSizeConfiguration == null || textSizeConfiguration.minTextSize >= textSizeConfiguration.maxTextSize) {
            return null
        }

        return SliderPickerInspectorView(
            context, LocalizationUtils.getString(context, R.string.pspdf__size),
            LocalizationUtils.getString(context, R.string.pspdf__unit_pt),
            textSizeConfiguration.minTextSize.toInt(), textSizeConfiguration.maxTextSize.toInt(),
            defaultTextSize.toInt(), listener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_text_size_picker
        }
    }

    fun createFontPicker(
        fontConfiguration: AnnotationFontConfiguration?,
        defaultFont: Font?,
        listener: FontPickerInspectorView.FontPickerListener
    ): PropertyInspectorView? {
        // An empty font list returns null, just as a missing configuration does.
        if (fontConfiguration == null || fontConfiguration.availableFonts.isEmpty()) {
            return null
        }
        // A null default font falls back to the configuration's own default font. The picker
        // therefore always receives the configuration's choice when the caller has none.
        return FontPickerInspectorView(context, fontConfiguration.availableFonts, defaultFont ?: fontConfiguration.defaultFont, listener).apply {
            id = R.id.pspdf__annotation_inspector_view_font_picker
        }
    }

    fun createOverlayTextPicker(
        textConfiguration: AnnotationOverlayTextConfiguration?,
        defaultOverlayText: String?,
        listener: TextInputInspectorView.TextInputListener?,
    ): PropertyInspectorView? {
        // Null overlay text is shown as an empty field. This conversion happens before the null
        // check below, but it has no effect when that check returns.
        val overlayText = defaultOverlayText ?: ""
        // Only the presence of the configuration decides whether the field appears; none of its
        // properties are read here.
        if (textConfiguration == null) {
            return null
        }
        return TextInputInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__edit_menu_overlay_text),
            overlayText,
            listener

        ).apply {
            id = R.id.pspdf__annotation_inspector_view_overlay_text_picker
        }
    }

    fun createRepeatOverlayTextPicker(
        repeatConfiguration: AnnotationOverlayTextConfiguration?,
        defaultRepeatState: Boolean,
        listener: TogglePickerInspectorView.TogglePickerListener?,
    ): PropertyInspectorView? {
        // The same overlay-text configuration type gates this toggle. Passing it as both arguments
        // shows the text field and the repeat toggle together.
        if (repeatConfiguration == null) {
            return null
        }
        // The two empty strings fill the toggle view's other text arguments, leaving only the main
        // label populated.
        return TogglePickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__edit_menu_repeat_overlay_text),
            "",
            "",
            defaultRepeatState,
            listener,
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_repeat_overlay_text_picker
        }
    }

    fun createLineEndPicker(
        defaults: AnnotationLineEndsConfiguration?,
        defaultType: LineEndType,
        label: String,
        isLineStart: Boolean,
        listener: LineEndTypePickerInspectorView.LineEndTypePickerListener?
    ): PropertyInspectorView? {
        // A missing configuration or one with no available line ends suppresses the picker. The
        // default type is passed through even if it is not in the list.
        if (defaults == null || defaults.availableLineEnds.isEmpty()) {
            return null
        }
        return LineEndTypePickerInspectorView(
            context, label,
            defaults.availableLineEnds, defaultType,
            isLineStart, listener
        ).apply {
            // Start and end pickers receive distinct ids, so both can sit in one inspector, and
            // each can be found separately.
            id = if (isLineStart) R.id.pspdf__annotation_inspector_view_line_start_picker else R.id.pspdf__annotation_inspector_view_line_end_picker
        }
    }

    /**
     * This shares the fill configuration and list with createFillColorPicker but uses its own
     * label and id. Line-end fill can therefore appear next to the body fill picker.
     */
    fun createLineEndFillColorPicker(
        colorConfiguration: AnnotationFillColorConfiguration?,
        @ColorInt defaultColor: Int,
        listener: ColorPickerInspectorView.ColorPickerListener?
    ): PropertyInspectorView? {
        // No fill color picker is needed.
        if (colorConfiguration == null || !hasColors(colorConfiguration.availableFillColors)) {
            return null
        }

        // Transparent colors are not supported by the inspector.
        checkColorsAreFullyOpaque(defaultColor, colorConfiguration.availableFillColors)

        return ColorPickerInspectorView(
            context, LocalizationUtils.getString(context, R.string.pspdf__picker_line_ends_fill_color),
            colorConfiguration.availableFillColors, defaultColor,
            createColorPickerDetailView(
                colorConfiguration.customColorPickerEnabled(),
                colorConfiguration.availableFillColors,
                defaultColor
            ), listener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_line_end_fill_color_picker
        }
    }

    /**
     * The scale picker is not gated by any configuration and never returns null. The caller
     * decides whether to include it.
     */
    fun createScalePicker(
        defaultScale: Scale, listener: ScalePickerInspectorView.ScalePickerListener?,
    ): ScalePickerInspectorView {
        return ScalePickerInspectorView(
            context, LocalizationUtils.getString(context, R.string.pspdf__picker_scale),
            defaultScale, listener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_scale_picker
        }
    }

    /**
     * The unit is passed along with the precision so the picker can present precision options for
     * that unit.
     */
    fun createPrecisionPicker(
        defaultPrecision: MeasurementPrecision, unitTo: Scale.UnitTo,
        listener: PrecisionPickerInspectorView.PrecisionPickerListener?,
    ): PrecisionPickerInspectorView {
        return PrecisionPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_precision),
            defaultPrecision,
            unitTo,
            listener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_precision_picker
        }
    }

    fun createZIndexPicker(
        annotationConfiguration: AnnotationConfiguration?, listener: ZIndexInspectorView.ZIndexChangeListener?,
    ): ZIndexInspectorView? {
        // Z-order controls appear only when a configuration exists and explicitly enables z-index
        // editing. Otherwise the method returns null.
        if (annotationConfiguration != null && annotationConfiguration.isZIndexEditingEnabled) {
            return ZIndexInspectorView(
                context,
                LocalizationUtils.getString(context, R.string.pspdf__z_index_order),
                listener
            ).apply {
                id = R.id.pspdf__annotation_inspector_view_z_index_picker
            }
        }
        return null
    }

    fun createScaleNameInspectorView(
        initialName: String?,
        listener: ScaleNameInspectorView.NameChangeListener,
    ): ScaleNameInspectorView {
        // No id is assigned here, unlike most other rows, so this view cannot be located through a
        // fixed resource id.
        return ScaleNameInspectorView(context, initialName, listener)
    }

    fun createScaleSelectionPicker(
        defaultScale: MeasurementValueConfiguration?, listener: MeasurementValueConfigurationPickerListener?,
    ): PropertyInspectorView {
        // The factory itself and the possibly null measurement editor are handed to the view so it
        // can build further pickers and edit the stored configurations. No id is set on this row.
        return ScaleSelectPickerInspectorView(
            context, LocalizationUtils.getString(context, R.string.pspdf__picker_scale),
            defaultScale, this, measurementValueConfigurationEditor, listener
        )
    }

    fun createScaleCalibrationPicker(
        annotation: Annotation, defaultUnit: Scale.UnitTo?, focusScaleValue: Boolean,
        listener: ScaleCalibrationPickerInspectorView.CalibrationPickerListener?,
    ): ScaleCalibrationPickerInspectorView? {
        // Calibration is offered only for line annotations; any other annotation type yields null.
        val lineAnnotation = annotation as? LineAnnotation ?: return null

        // A null unit falls back to the unit of the default measurement configuration's scale.
        val defaultUnitNotNull = defaultUnit ?: MeasurementValueConfiguration.defaultConfiguration().scale.unitTo
        return ScaleCalibrationPickerInspectorView(
            lineAnnotation,
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_calibrate),
            defaultUnitNotNull,
            focusScaleValue,
            listener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_scale_calibration_picker
        }
    }

    fun createSecondaryUnitsPicker(
        defaultValue: Scale.UnitTo,
        listener: UnitsPickerInspectorView.UnitPickerListener?,
    ): UnitsPickerInspectorView {
        // This row gets no id, unlike the switch below that toggles secondary units.
        return UnitsPickerInspectorView(
            context, LocalizationUtils.getString(context, R.string.pspdf__measurement_unit),
            defaultValue, listener
        )
    }

    /**
     * This method takes an explicit context rather than using the context property, so the label
     * string is resolved against that context too.
     */
    fun createSecondaryUnitsSwitch(
        context: Context, defaultValue: Boolean,
        listener: SwitchInspectorView.SwitchListener?,
    ): SwitchInspectorView {
        return SwitchInspectorView(
            context, LocalizationUtils.getString(context, R.string.pspdf__secondary_units),
            defaultValue,
            listener
        ).apply {
            id = R.id.pspdf__measurement_scale_view_secondary_units_switch
        }
    }

    fun findMeasurementValueConfiguration(scaleAndPrecision: ScaleAndPrecision): MeasurementValueConfiguration {
        // The editor's stored configurations are searched with equals against the
        // ScaleAndPrecision, and the first match wins. With no editor, no list, or no match, a
        // fresh configuration is built from the given scale and precision, with null as its first
        // argument, and it is not added to the editor.
        return measurementValueConfigurationEditor?.configurations?.find { it.equals(scaleAndPrecision) }
            ?: MeasurementValueConfiguration(null, scaleAndPrecision.scale, scaleAndPrecision.precision)
    }

    /**
     * This getter is not cached; each access reads the fragment's current registry through the
     * controller.
     */
    val annotationConfiguration: AnnotationConfigurationRegistry
        get() = controller.fragment.annotationConfiguration

    /**
     * The editor may be null. Callers such as findMeasurementValueConfiguration and the scale
     * selection picker must handle its absence.
     */
    val measurementValueConfigurationEditor: MeasurementValueConfigurationEditor?
        get() = controller.fragment.measurementValueConfigurationEditor

    val annotationPreferences: AnnotationPreferencesManager
        get() = controller.fragment.annotationPreferences

    /**
     * requireContext throws IllegalStateException when the fragment is not attached. Any factory
     * method that reads this property will fail if it runs before attach or after detach.
     */
    val context: Context
        get() = controller.fragment.requireContext()
}
