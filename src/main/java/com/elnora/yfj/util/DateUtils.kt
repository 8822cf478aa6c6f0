/*
 * Converts between date strings and Date values using SimpleDateFormat patterns. One method prints
 * a Date in a compact form. The others parse a "yyyy-MM-dd HH:mm:ss" string and reprint it with
 * Chinese month and day markers, dropping the seconds. Each call builds its own formatters, so no
 * formatter is shared between calls.
 */
package com.elnora.yfj.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {
    /**
     * Public because JsonEngineUtil uses this same pattern as its JSON date format.
     */
    val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"
    private const val YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm"
    private const val YYYY_MM_DD_HH_MM_2 = "yyyyMMdd HH:mm"
    val MM_DD_HH_MM = "MM月dd日HH:mm"
    private const val YY_MM_DD_HH_MM = "yyyy年MM月dd日HH:mm"

    fun getDateFormatStr(dateDate: Date): String {
        val formatter = SimpleDateFormat(YYYY_MM_DD_HH_MM_2)
        return formatter.format(dateDate)
    }

    /**
     * A string that does not match the seconds pattern makes parse throw ParseException; Kotlin
     * does not force callers to handle it, and a null argument fails inside parse as well.
     */
    fun getDateStrFormatStr(dateStr: String?): String {
        println("DateUtil----->$dateStr")
        val formatter = SimpleDateFormat(YYYY_MM_DD_HH_MM_SS)
        val date = formatter.parse(dateStr)
        val formatter2 = SimpleDateFormat(MM_DD_HH_MM)
        return formatter2.format(date)
    }

    @Throws(ParseException::class)
    fun getDateStrFormatStr2(dateStr: String?): String {
        val formatter = SimpleDateFormat(YYYY_MM_DD_HH_MM_SS)
        val date = formatter.parse(dateStr)
        val formatter2 = SimpleDateFormat(YY_MM_DD_HH_MM)
        return formatter2.format(date)
    }

    @Throws(ParseException::class)
    fun getDateStrFormatStr3(dateStr: String?): String {
        val formatter = SimpleDateFormat(YYYY_MM_DD_HH_MM_SS)
        val date = formatter.parse(dateStr)
        val formatter2 = SimpleDateFormat(YY_MM_DD_HH_MM)
        return formatter2.format(date)
    }
}
