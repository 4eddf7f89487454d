package com.pspdfkit.internal.utilities.measurements

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.measurements.Scale

/**
 * Collection of utilities used to convert from our unit type to the equivalent value in different units
 */
@StabilityInferred(parameters = 0)
internal object Converters {

    /**
     * Each *_TO_M factor multiplies a value in that unit to give meters. The M_TO_* factors below
     * go the other way.
     */
    private const val IN_TO_M = 0.025400002f
    private const val FT_TO_M = 0.3048f
    private const val YD_TO_M = 0.9144027f
    private const val MI_TO_M = 1609.344f
    private const val MM_TO_M = 0.001f
    private const val CM_TO_M = 0.01f
    private const val KM_TO_M = 1000f

    private const val IN_TO_MM = 25.4f
    private const val M_TO_IN = 39.3701f
    private const val M_TO_FT = 3.28084f
    private const val M_TO_YD = 1.09361f
    private const val M_TO_MI = 0.0006213712f
    private const val M_TO_MM = 1000f
    private const val M_TO_CM = 100f
    private const val M_TO_KM = 0.001f

    private val toMeters = mapOf(
        Scale.UnitTo.IN to IN_TO_M,
        Scale.UnitTo.FT to FT_TO_M,
        Scale.UnitTo.YD to YD_TO_M,
        Scale.UnitTo.MI to MI_TO_M,
        Scale.UnitTo.MM to MM_TO_M,
        Scale.UnitTo.CM to CM_TO_M,
        Scale.UnitTo.M to 1f,
        Scale.UnitTo.KM to KM_TO_M,
    )

    private val fromMeters = mapOf(
        Scale.UnitTo.IN to M_TO_IN,
        Scale.UnitTo.FT to M_TO_FT,
        Scale.UnitTo.YD to M_TO_YD,
        Scale.UnitTo.MI to M_TO_MI,
        Scale.UnitTo.MM to M_TO_MM,
        Scale.UnitTo.CM to M_TO_CM,
        Scale.UnitTo.M to 1f,
        Scale.UnitTo.KM to M_TO_KM,
    )

    /**
     * Converts a value from [from] to [to]
     *
     * @param from [Scale.UnitTo] to convert from
     * @param to [Scale.UnitTo] to convert to
     * @param value [Float] value
     * @param isArea If true, value will be converted as [from] squared
     * @return [value] converted to [to]
     */
    fun convertUnit(from: Scale.UnitTo, to: Scale.UnitTo, value: Float, isArea: Boolean): Float {
        // Skipping the round trip through meters returns the value exactly, with no float
        // rounding.
        if (from == to) return value

        // Despite the names, this holds the factor from [from] into meters, and the next line
        // holds the factor from meters into [to]. Both maps cover every unit listed, so the throws
        // only fire for a unit missing from them.
        val convertFromMeter = toMeters[from] ?: throw IllegalArgumentException("Unrecognised unit $from")
        val convertToMeter = fromMeters[to] ?: throw IllegalArgumentException("Unrecognised unit $to")

        var newValue = value * convertFromMeter
        // For areas each factor is applied twice. For example, 1 ft² becomes 0.3048² ≈ 0.0929 m²,
        // then ×39.3701² ≈ 144 in². For 2 ft as a length, 2 × 0.3048 = 0.6096 m, then ×39.3701 ≈
        // 24 in.
        if (isArea) {
            newValue *= convertFromMeter
        }
        newValue *= convertToMeter
        if (isArea) {
            newValue *= convertToMeter
        }
        return newValue
    }
}
