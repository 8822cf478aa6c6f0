/*
 * Formats Double values as text. toIntString keeps at most two decimals and drops a zero fraction.
 * The getDoubleForScale variants round half-up through BigDecimal and differ in whether they strip
 * trailing zeros and whether they return text or a Double.
 */
package com.elnora.yfj.util

import java.math.BigDecimal
import java.text.DecimalFormat

object NumberUtils {
    fun toIntString(value: Double): String {
        return toIntStringByScale(value, 2)
    }

    private fun toIntStringByScale(value: Double, scale: Int): String {
        val doubleStr = formatValueNoRepair(value, scale)
        // The "#" digits omit trailing zeros, so 3.0 formats as "3" and 2.456 as "2.46"; strings
        // like "3.00" take the integer branch.
        return if (Regex("[-]?\\d+\\.0+").matches(doubleStr)) {
            // toInt truncates toward zero.
            value.toInt().toString()
        } else {
            doubleStr
        }
    }

    private fun formatValueNoRepair(value: Double, scale: Int): String {
        return formatValueByScaleSymbol(value, scale, "#")
    }

    private fun formatValueByScaleSymbol(value: Double, scale: Int, symbol: String): String {
        // One integer digit at least, so 0.5 prints as "0.5", not ".5".
        var string = "0."
        for (i in 0 until scale) {
            string += symbol
        }
        val df = DecimalFormat(string)
        return df.format(value)
    }

    /**
     * BigDecimal(number) takes the exact binary value, so 2.675 sits just below 2.675 and gives
     * "2.67" at scale 2; stripping turns 2.50 into "2.5".
     */
    fun getDoubleForScale(number: Double, scale: Int): String = BigDecimal(number)
        .setScale(scale, BigDecimal.ROUND_HALF_UP)
        .stripTrailingZeros()
        .toPlainString()

    /**
     * Keeps trailing zeros, so 2.5 at scale 2 gives "2.50".
     */
    fun getDoubleForScale3(number: Double, scale: Int): String = BigDecimal(number)
        .setScale(scale, BigDecimal.ROUND_HALF_UP)
        .toPlainString()

    fun getDoubleForScale2(number: Double, scale: Int): Double = BigDecimal(number)
        .setScale(scale, BigDecimal.ROUND_HALF_UP)
        .stripTrailingZeros()
        .toDouble()

}
