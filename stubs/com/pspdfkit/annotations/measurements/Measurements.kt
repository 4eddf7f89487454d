/* Stand-in for the PDF SDK's public API (the SDK can't be had here): measurement scale and precision. */
package com.pspdfkit.annotations.measurements

enum class MeasurementMode { DISTANCE, PERIMETER, AREA }

enum class MeasurementPrecision { WHOLE, ONE_DP, TWO_DP, THREE_DP, FOUR_DP, WHOLE_INCH, HALVES_INCH, QUARTERS_INCH, EIGHTHS_INCH, SIXTEENTHS_INCH }

data class Scale(
    @JvmField val valueFrom: Float,
    @JvmField val unitFrom: UnitFrom,
    @JvmField val valueTo: Float,
    @JvmField val unitTo: UnitTo,
) {
    enum class UnitFrom(private val symbol: String) {
        IN("in"), MM("mm"), CM("cm"), PT("pt");
        override fun toString() = symbol
    }

    enum class UnitTo(private val symbol: String) {
        IN("in"), MM("mm"), CM("cm"), PT("pt"), FT("ft"), M("m"), YD("yd"), KM("km"), MI("mi");
        override fun toString() = symbol
    }
}

/** A second unit shown in brackets after the measured value. */
data class SecondaryMeasurementUnit(private val unit: Scale.UnitTo, private val precision: MeasurementPrecision) {
    fun getUnit(): Scale.UnitTo = unit
    fun getPrecision(): MeasurementPrecision = precision
}

/** A named scale and precision of measurements; the default measures one inch as one inch to two decimals. */
data class MeasurementValueConfiguration(val name: String?, val scale: Scale, val precision: MeasurementPrecision) {
    companion object {
        @JvmStatic
        fun defaultConfiguration() = MeasurementValueConfiguration(null, Scale(1f, Scale.UnitFrom.IN, 1f, Scale.UnitTo.IN), MeasurementPrecision.TWO_DP)
    }
}
