/*
 * Checks the TSC command text that PrintUtils.buildTscCommands3 builds for a 40 by 30 mm label,
 * and how NumberUtils.toIntString formats counts.
 */
package com.elnora.yfj.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.nio.charset.Charset

class PrintUtilsTest {

    /**
     * The jobs are bytes, so each one is decoded as GB2312 before its text is compared.
     */
    private fun text(job: ByteArray) = String(job, Charset.forName("GB2312"))

    @Test
    fun aKnownLabelGivesItsTscJob() {
        val jobs = PrintUtils.buildTscCommands3(Contants.MM_40_30, Contants.FONT_M, Contants.SPACE_NORMAL, 2, true, false,
                listOf("客户：青禾菜行", "商品：大白菜"))
        // Every command ends in CRLF, so splitting on it leaves one empty string after the final
        // SOUND line.
        assertEquals(listOf("SIZE 40 mm,30 mm", "GAP 2 mm,0 mm", "DIRECTION 0,0", "DENSITY 0", "REFERENCE 0,0", "SET TEAR ON",
                "SPEED 2", "DENSITY 0", "CLS",
                "TEXT 32,26,\"TSS24.BF2\",0,1,2,\"客户：青禾菜行\"",
                "TEXT 32,94,\"TSS24.BF2\",0,1,2,\"商品：大白菜\"",
                "PRINT 1,1", "SOUND 2,100", ""), text(jobs.single()).split("\r\n"))
    }

    @Test
    fun longTextWrapsAndLinesBeyondAPageStartTheNextLabel() {
        val jobs = PrintUtils.buildTscCommands3(Contants.MM_40_30, Contants.FONT_M, Contants.SPACE_NORMAL, 2, false, true,
                listOf("收货地址：示例市示例区示例路一号院", "下单：100斤", "实配：98斤"))
        // The long first line takes two label lines, which pushes the third line onto a second
        // job. There it is drawn at the top position, y 26.
        assertEquals(2, jobs.size)
        val first = text(jobs[0])
        // With these flags the job carries DENSITY 15, where the first test's job had DENSITY 0.
        assertEquals(true, first.contains("\"收货地址：示例市示例区示例\"") && first.contains("\"路一号院\"") && first.contains("DENSITY 15"))
        assertEquals(true, text(jobs[1]).contains("TEXT 32,26,\"TSS24.BF2\",0,1,2,\"实配：98斤\""))
    }

    @Test
    fun countsOnALabelKeepTheirLeadingZero() {
        // Whole values lose their decimals, others keep their leading zero and are rounded to two
        // places: 3.456 gives 3.46.
        assertEquals(listOf("0.5", "-0.25", "3", "3.46"), listOf(0.5, -0.25, 3.0, 3.456).map { NumberUtils.toIntString(it) })
    }
}
