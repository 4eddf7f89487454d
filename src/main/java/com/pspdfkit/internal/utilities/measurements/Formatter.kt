package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import java.math.BigInteger
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Collection of static methods and constants that allow for the conversion of
 * a measurement to the correct formatting.
 */
class Formatter {
    companion object FormatterCompanion {

        /**
         * HALF_UP replaces the default HALF_EVEN, so 2.5 gives "3". The "#" patterns drop trailing
         * zeros, so 1.50 with twoDp gives "1.5". The decimal separator follows the default locale.
         */
        val whole = DecimalFormat("#").apply { roundingMode = RoundingMode.HALF_UP }
        val oneDp = DecimalFormat("#.#").apply { roundingMode = RoundingMode.HALF_UP }
        val twoDp = DecimalFormat("#.##").apply { roundingMode = RoundingMode.HALF_UP }
        val threeDp = DecimalFormat("#.###").apply { roundingMode = RoundingMode.HALF_UP }
        val fourDp = DecimalFormat("#.####").apply { roundingMode = RoundingMode.HALF_UP }

        // Unicode character for fractions. Appears the same as the non-superscript fractions.
        val fractionToFormatted = mapOf(
            "1/2" to "\u00BD",
            "1/4" to "\u00BC",
            "3/4" to "\u00BE",
            "1/8" to "\u215B",
            "3/8" to "\u215C",
            "5/8" to "\u215D",
            "7/8" to "\u215E",
        )

        /**
         * Returns a string fraction when given a decimal number. ie, 17.375 in -> 17 3/8 out
         *
         * @param properties
         * The properties of the properties object.
         * @param value
         * The value on the properties object you want to format.
         * @param precision
         * The number to format to. For example, if you provide 16 as the precision then you will receive a string in 16ths.
         * @return
         * The fraction in string form.
         */
        private fun getFraction(properties: MeasurementProperties, value: Float, precision: Int, isSecondary: Boolean): String {
            // With no secondary unit, the secondary text is formatted as inches.
            return formatFraction(
                properties.mode,
                if (isSecondary) properties.secondaryUnit?.getUnit() ?: Scale.UnitTo.IN else properties.scale.unitTo,
                value,
                precision,
            )
        }

        private fun formatFraction(mode: MeasurementMode, unit: Scale.UnitTo, value: Float, precision: Int): String {
            // Area values never become fractions. They always get two decimals plus the unit
            // string, whatever fractional precision was asked for.
            if (mode == MeasurementMode.AREA) {
                return twoDp.format(value) + getUnitString(mode, unit)
            }

            var yards = 0
            var feet = 0
            // Despite the name, this is the whole part in [unit] and the remainder is the fraction
            // of one [unit]. Only FT and YD split the remainder further into smaller units.
            var inches = value.toInt()
            var inchDecimals = value % 1
            when (unit) {
                Scale.UnitTo.FT -> {
                    // For example, 5.75 ft gives 5 feet and 9.0 inches, formatted as 5'-9".
                    val totalInches = 12 * inchDecimals
                    feet = inches
                    inches = totalInches.toInt()
                    inchDecimals = totalInches % 1
                }
                Scale.UnitTo.YD -> {
                    // For example, 2.5 yd gives 2 yards, then 1.5 ft gives 1 foot, then 6 inches,
                    // formatted as 2 yd 1'-6".
                    val totalFeet = 3 * inchDecimals
                    feet = totalFeet.toInt()
                    val totalInches = 12 * (totalFeet % 1)
                    yards = inches
                    inches = totalInches.toInt()
                    inchDecimals = totalInches % 1
                }
                else -> {}
            }

            var inchString = if (inches != 0) "$inches" else ""
            // For example, 17.375 in at precision 8 gives "17" + "⅜", then 17⅜".
            val fraction = getFractionString(inchDecimals, precision)
            if (inchString.isEmpty()) {
                inchString = ""
            }
            if (fraction.isNotEmpty()) {
                inchString += fraction
            }

            val yardString = if (yards != 0) "$yards\u2009yd\u2009" else ""
            val feetString = if (feet != 0) {
                // The hyphen is added only when inches or a fraction follow the feet.
                if (inchString.isNotEmpty()) "$feet'-" else "$feet'"
            } else ""
            val inchUnitString = if (inchString.isNotEmpty()) "$inchString\"" else ""

            return when (unit) {
                Scale.UnitTo.FT -> feetString + inchUnitString
                Scale.UnitTo.YD -> yardString + feetString + inchUnitString
                Scale.UnitTo.IN -> inchUnitString
                else -> inchString + getUnitString(mode, unit)
            }
        }

        /**
         * Returns a string fraction when given a decimal number. ie, 0.125 in -> 1/8 out
         *
         * @param value
         * The value to be formatted.
         * @param precision
         * The number to format to. For example, if you provide 16 as the precision then you will receive a string in 16ths.
         * @return
         * The fraction in string form.
         */
        private fun getFractionString(value: Float, precision: Int): String {
            // The numerator is truncated, not rounded. For example, 0.99 at precision 4 gives 3
            // (¾), and 0.05 at precision 16 gives 0.
            var numerator = (precision * (value % 1)).toInt()
            var denominator = precision

            var fraction = ""
            if (value % 1 > 0) {
                // The numerator is the number you multiply the precision by to get the inputted value. ie, 3 out of 4 or 12 out of 16.
                val num = BigInteger.valueOf(numerator.toLong())
                val den = BigInteger.valueOf(denominator.toLong())

                // GCD will return the largest number that divides both given numbers without remainder
                val lgcd = num.gcd(den).toInt()
                // This reduces the fraction, so 12/16 with a GCD of 4 becomes 3/4.
                if (lgcd > 1) {
                    denominator /= lgcd
                    numerator /= lgcd
                }

                // A fraction equal to one whole is not printed.
                if (numerator != denominator) {
                    fraction = formatFraction("$numerator/$denominator")
                }
            }
            // A zero numerator has a GCD equal to the precision, so above it reduces to "0/1".
            // This line clears that result.
            if (numerator == 0) {
                fraction = ""
            }
            return fraction
        }

        /**
         * Returns the fraction string using the unicode equivalents.
         * Including the thin-space where necessary to make the displayed string look correct.
         *
         * @param fraction The ordinary fraction as a string
         * @return The formatted string
         */
        private fun formatFraction(fraction: String): String {
            var formatted = fractionToFormatted[fraction]
            if (formatted == null) {
                formatted = fraction
            }
            // Fractions with no single glyph, such as 3/16, get a leading thin space so they don't
            // run into the whole number. Glyphs like ⅜ are appended directly.
            return if (formatted == fraction) {
                "\u2009$fraction"
            } else {
                formatted
            }
        }

        private fun getSecondaryValue(properties: MeasurementProperties, value: Float): Float {
            // This is called only from format() when secondaryUnit is non-null.
            return Converters.convertUnit(
                properties.scale.unitTo,
                properties.secondaryUnit!!.getUnit(),
                value,
                properties.mode == MeasurementMode.AREA,
            )
        }

        private fun getUnit(properties: MeasurementProperties, isSecondary: Boolean): String {
            val unit = if (isSecondary) {
                properties.secondaryUnit?.getUnit() ?: Scale.UnitTo.IN
            } else {
                properties.scale.unitTo
            }
            return getUnitString(properties.mode, unit)
        }

        /**
         * Returns a formatted string for a distance of size [value].
         *
         * @param properties Measurement properties to be used.
         * @param value The distance value to be formatted.
         *
         * @return A user friendly String representing the passed distance.
         */
        fun format(properties: MeasurementProperties, value: Float): String {
            val primary = format(properties, value, false)
            return if (properties.secondaryUnit != null) {
                // The result reads "primary (secondary)". The secondary value is first converted,
                // squared for areas.
                val secondary = format(
                    properties,
                    getSecondaryValue(properties, value),
                    true,
                )
                "$primary ($secondary)"
            } else {
                primary
            }
        }

        private fun format(properties: MeasurementProperties, value: Float, isSecondary: Boolean): String {
            val precision = if (isSecondary) {
                // A secondary unit with no precision is formatted with two decimals.
                properties.secondaryUnit?.getPrecision() ?: MeasurementPrecision.TWO_DP
            } else {
                properties.precision
            }
            return when (precision) {
                MeasurementPrecision.WHOLE -> whole.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.ONE_DP -> oneDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.TWO_DP -> twoDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.THREE_DP -> threeDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.FOUR_DP -> fourDp.format(value) + getUnit(properties, isSecondary)
                // Fraction modes take their unit text from formatFraction, not from getUnit. With
                // precision 1 the fraction is always empty, so the whole part is truncated: 17.9
                // in gives 17".
                MeasurementPrecision.WHOLE_INCH -> getFraction(properties, value, 1, isSecondary)
                MeasurementPrecision.HALVES_INCH -> getFraction(properties, value, 2, isSecondary)
                MeasurementPrecision.QUARTERS_INCH -> getFraction(properties, value, 4, isSecondary)
                MeasurementPrecision.EIGHTHS_INCH -> getFraction(properties, value, 8, isSecondary)
                MeasurementPrecision.SIXTEENTHS_INCH -> getFraction(properties, value, 16, isSecondary)
            }
        }
    }
}
