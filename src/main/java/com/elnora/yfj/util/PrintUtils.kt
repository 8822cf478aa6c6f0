/*
 * Turns lists of text into TSC label-printer command buffers, one byte array per label page, using
 * the gprinter TscCommand builder. Each public builder picks a glyph size, line height and label
 * size in printer dots (8 per mm), works out how many characters fit a line and how many lines fit
 * a page, and centres the text block. Text is cut into lines by its GB2312 byte length, where a
 * Chinese character costs two bytes and an ASCII character one, and the lines are then grouped
 * into pages. Each page becomes its own TscCommand with setup, clear, text rows, print and sound,
 * and its command is converted to bytes. The three builders differ in where their layout settings
 * come from: a fixed table, stored preferences, or arguments.
 */
package com.elnora.yfj.util

import android.content.Context

import com.gprinter.command.EscCommand.ENABLE
import com.gprinter.command.TscCommand
import com.gprinter.command.TscCommand.DENSITY
import com.gprinter.command.TscCommand.DIRECTION
import com.gprinter.command.TscCommand.FONTMUL
import com.gprinter.command.TscCommand.FONTTYPE
import com.gprinter.command.TscCommand.MIRROR
import com.gprinter.command.TscCommand.ROTATION
import com.gprinter.command.TscCommand.SPEED
import com.elnora.yfj.model.LabelContent

import java.nio.charset.Charset

object PrintUtils {

    /**
     * Lays out text in the unscaled 24-dot font using a fixed table keyed by label size in mm.
     * Width 40 gives 10 characters per line and width 50 gives 12; heights 30, 40 and 70 give 7, 9
     * and 16 lines. Any other size keeps the defaults of 10 and 7. For 40 by 30 the line height is
     * 24 + 8 = 32 dots, so topYOfPage = (240 − 7·32)/2 + 4 = 12 and leftXOfLine = (320 − 240)/2 =
     * 40.
     */
    fun buildTscCommands(width: Int, height: Int, gap: Int, isTear: Boolean, printText: List<String>): List<ByteArray> {
        //每行打印的字数
        var wordCountOfLine = 10
        //每页打印的行数
        var lineCountOfPage = 7
        //1毫米间隔高度
        val dotPerMm = 8
        // Each lineHeight includes one gap below its glyphs, and topYOfPage adds half a gap. This
        // makes the margin above the first row equal the margin below the last row.
        val lineGap = dotPerMm * 1
        //一个点阵字体的宽高
        val wordWidth = 24
        val lineHeight = wordWidth + lineGap

        when (width) {
            40 -> wordCountOfLine = 10
            50 -> wordCountOfLine = 12
        }

        when (height) {
            30 -> lineCountOfPage = 7
            40 -> lineCountOfPage = 9
            70 -> lineCountOfPage = 16
        }

        println("wordCountOfLine=$wordCountOfLine")
        println("lineCountOfPage=$lineCountOfPage")

        //Y轴偏移量，本方法默认字体范围在中心，偏上偏下不处理
        val topYOfPage = (height * dotPerMm - lineHeight * lineCountOfPage) / 2 + lineGap / 2
        println("topYOfPage=$topYOfPage")
        //X轴偏移量
        val leftXOfLine = (width * dotPerMm - wordWidth * wordCountOfLine) / 2
        println("leftXOfLine=$leftXOfLine")

        val commands = ArrayList<ByteArray>()

        //打印行数组
        val lineList = toPrintLineList(wordCountOfLine * 2, printText)
        //打印页数组
        val pageList = toPrintPageList(lineCountOfPage, lineList)

        println("lineList.size=${lineList.size}")
        println("pageList.size=${pageList.size}")

        //打印页操作
        for (page in pageList) {
            // A fresh TscCommand is made for each page, so each byte array carries its own setup,
            // clear, text and print commands. Setup comes before addCls, text rows after it, and
            // addPrint last.
            val tsc = TscCommand(width, height, gap)
            tsc.addDirection(DIRECTION.FORWARD, MIRROR.NORMAL)
            tsc.addReference(0, 0)
            tsc.addTear(if (isTear) ENABLE.ON else ENABLE.OFF)
            tsc.addSpeed(SPEED.SPEED2)
            tsc.addCls()
            var y = topYOfPage
            //打印行操作
            for (line in page) {
                tsc.addText(leftXOfLine, y, FONTTYPE.SIMPLIFIED_CHINESE, ROTATION.ROTATION_0, FONTMUL.MUL_1, FONTMUL.MUL_1, line)
                // Rows are stacked lineHeight dots apart, starting at topYOfPage.
                y += lineHeight
            }

            println("it:$page")
            tsc.addPrint(1, 1)
            tsc.addSound(2, 100)
            val command = tsc.command
            // One byte array is added per page. An empty text list produces no pages and an empty
            // result.
            commands.add(command.toByteArray())
        }
        return commands
    }

    /**
     * 根据设置进行排版打印
     */
    fun buildTscCommands2(context: Context, gap: Int, isTear: Boolean, printText: List<String>): List<ByteArray> {
        //每行打印的字数
        var wordCountOfLine = 0
        //每页打印的行数
        var lineCountOfPage = 0
        //1毫米间隔高度
        val dotPerMm = 8
        // Reads label size, font size, line spacing and bold from stored preferences through
        // SPUtils. It then lays out and emits pages exactly as buildTscCommands3 does with
        // explicit arguments.
        val lineGap = dotPerMm * 1

        //一个点阵字体的宽高
        var wordWidth = 24
        var wordHeight = 24
        var textScaleX = FONTMUL.MUL_1
        var textScaleY = FONTMUL.MUL_1
        var density = DENSITY.DNESITY0

        // 行间距，默认是标准间距
        val space = SPUtils.get(context, Contants.LINE_SPACE, Contants.SPACE_NORMAL)
        var lineSpace = lineGap
        // Stored spacing maps to 24 dots for large, 16 for normal and 8 for small. Any other value
        // keeps 8.
        if (space == Contants.SPACE_LARGE) {
            //大
            lineSpace = lineGap * 3;
        } else if (space == Contants.SPACE_NORMAL) {
            //标准
            lineSpace = lineGap * 2;
        } else if (space == Contants.SPACE_SMALL) {
            //小
            lineSpace = lineGap;
        }

        // 字体间距，默认是标准大小
        val fontSize = SPUtils.get(context, Contants.FONT_SIZE, Contants.FONT_M)

        // add widens only the byte budget handed to toPrintLines, not the width used for centring.
        // It is 1 only for FONT_M.
        var add = 0
        // FONT_L is 24 by 24 at scale 1. FONT_M keeps the 24-dot width but uses a 52-dot cell at
        // scale 1×2. FONT_XL is 48 by 52 at 2×2. FONT_XXL is 48 by 84 at 2×3 and drops line
        // spacing to 0. Any other value keeps the 24 by 24 defaults.
        if (fontSize == Contants.FONT_L) {
            wordWidth = 24
            wordHeight = 24
            textScaleX = FONTMUL.MUL_1
            textScaleY = FONTMUL.MUL_1
            density = DENSITY.DNESITY0
        } else if (fontSize == Contants.FONT_M) {
            // 占位符个数 +1
            add = 1
            wordWidth = 24
            wordHeight = 52
            textScaleX = FONTMUL.MUL_1
            textScaleY = FONTMUL.MUL_2
            density = DENSITY.DNESITY0
        } else if (fontSize == Contants.FONT_XL) {
            wordWidth = 48
            wordHeight = 52
            textScaleX = FONTMUL.MUL_2
            textScaleY = FONTMUL.MUL_2
            density = DENSITY.DNESITY0
        } else if (fontSize == Contants.FONT_XXL) {
            wordWidth = 48
            wordHeight = 84
            textScaleX = FONTMUL.MUL_2
            textScaleY = FONTMUL.MUL_3
            density = DENSITY.DNESITY0
            lineSpace = 0
        }
        //单行行高
        val lineHeight = wordHeight + lineSpace

        var width = 40
        var height = 30
        // On 40 mm labels, characters per line are 320 dots divided by wordWidth. On 50 mm labels
        // they are 400 divided by wordWidth + 8. Rows are the height in dots divided by
        // lineHeight. Example: FONT_M with normal spacing on 40 by 30 gives lineHeight 68, 320/24
        // = 13 characters and 240/68 = 3 rows. An unmatched rule keeps 40 by 30 but leaves both
        // counts at 0.
        val rule = SPUtils.get(context, "labelSize", Contants.MM_40_30)
        if (rule == Contants.MM_40_30) {
            width = 40
            height = 30
            wordCountOfLine = 320 / wordWidth
            lineCountOfPage = 240 / lineHeight
        } else if (rule == Contants.MM_50_30) {
            width = 50
            height = 30
            wordCountOfLine = 400 / (wordWidth+dotPerMm)
            lineCountOfPage = 240 / lineHeight
        } else if (rule == Contants.MM_50_40) {
            width = 50
            height = 40
            wordCountOfLine = 400 / (wordWidth+dotPerMm)
            lineCountOfPage = 320 / lineHeight
        } else if (rule == Contants.MM_50_70) {
            width = 50
            height = 70
            wordCountOfLine = 400 / (wordWidth+dotPerMm)
            lineCountOfPage = 560 / lineHeight
        }

        println("字体宽高，wordWidth=$wordWidth，lineHeight=$lineHeight")
        println("字体个数，wordCountOfLine=$wordCountOfLine")
        println("一页行数，lineCountOfPage=$lineCountOfPage")

        //Y轴偏移量，本方法默认字体范围在中心，偏上偏下不处理
        val topYOfPage = (height * dotPerMm - lineHeight * lineCountOfPage) / 2 + lineSpace / 2
        println("Y偏移量，topYOfPage=$topYOfPage")
        //X轴偏移量，40mm宽至少从32dot开始，50mm宽至多从32dot开始
        val w = (width * dotPerMm - wordWidth * wordCountOfLine) / 2
        // Continuing FONT_M on 40 by 30: topYOfPage = (240 − 204)/2 + 8 = 26, and w = (320 −
        // 312)/2 = 4, which max raises to 32. On 50 mm labels min caps the margin at 32: FONT_L
        // gives 400/32 = 12 characters and w = (400 − 288)/2 = 56, so text still starts at 32.
        val leftXOfLine =
                if (width == 40) {
                    Math.max(w, 32)
                } else {
                    Math.min(w, 32)
                }
        println("X偏移量，leftXOfLine=$leftXOfLine，w=$w")

        // toPrintLines breaks when a character would make a line reach the budget. With FONT_M on
        // 40 by 30 the budget is (13 + 1)·2 = 28, so a line holds 13 Chinese characters. With
        // FONT_L the budget is 26, so a line holds 12.
        val commands = ArrayList<ByteArray>()

        //打印行数组
        val lineList = toPrintLineList((wordCountOfLine + add) * 2, printText)
        //打印页数组
        val pageList = toPrintPageList(lineCountOfPage, lineList)

        println("行数，lineList.size=${lineList.size}")
        println("页数，pageList.size=${pageList.size}")

        // 是否加粗
        val isBold = SPUtils.get(context, "isBold", false) as Boolean
        //打印页操作
        for (page in pageList) {
            val tsc = TscCommand(width, height, gap)
            tsc.addDirection(DIRECTION.FORWARD, MIRROR.NORMAL)
            // Density is sent here and again after the speed. For bold text the later command uses
            // DNESITY15 instead of repeating density.
            tsc.addDensity(density)
            tsc.addReference(0, 0)
            tsc.addTear(if (isTear) ENABLE.ON else ENABLE.OFF)
            tsc.addSpeed(SPEED.SPEED2)
            //是否加粗
            if (isBold) {
                tsc.addDensity(DENSITY.DNESITY15)
            } else {
                tsc.addDensity(density)
            }

            tsc.addCls()
            var y = topYOfPage
            //打印行操作
            for (line in page) {
                tsc.addText(leftXOfLine, y, FONTTYPE.SIMPLIFIED_CHINESE, ROTATION.ROTATION_0, textScaleX, textScaleY, line)
                y += lineHeight
            }

            println("it:$page")
            tsc.addPrint(1, 1)
            tsc.addSound(2, 100)
            val command = tsc.command
            commands.add(command.toByteArray())
        }
        return commands
    }

    /**
     * Same layout and page building as buildTscCommands2, but rule, fontSize, space and isBold
     * come from the caller instead of preferences. A null or unmatched rule keeps the 40 by 30
     * size with zero characters per line and zero rows per page.
     */
    fun buildTscCommands3(rule: Int?,fontSize: Int,space: Int,gap: Int, isTear: Boolean, isBold: Boolean, printText: List<String>): List<ByteArray> {
        //每行打印的字数
        var wordCountOfLine = 0
        //每页打印的行数
        var lineCountOfPage = 0
        //1毫米间隔高度
        val dotPerMm = 8
        val lineGap = dotPerMm * 1

        //一个点阵字体的宽高
        var wordWidth = 24
        var wordHeight = 24
        var textScaleX = FONTMUL.MUL_1
        var textScaleY = FONTMUL.MUL_1
        var density = DENSITY.DNESITY0

        // 行间距
        var lineSpace = lineGap
        if (space == Contants.SPACE_LARGE) {
            //大
            lineSpace = lineGap * 3;
        } else if (space == Contants.SPACE_NORMAL) {
            //标准
            lineSpace = lineGap * 2;
        } else if (space == Contants.SPACE_SMALL) {
            //小
            lineSpace = lineGap;
        }

        // 字体大小
        var add = 0
        if (fontSize == Contants.FONT_L) {
            wordWidth = 24
            wordHeight = 24
            textScaleX = FONTMUL.MUL_1
            textScaleY = FONTMUL.MUL_1
            density = DENSITY.DNESITY0
        } else if (fontSize == Contants.FONT_M) {
            // 占位符个数 +1
            add = 1
            wordWidth = 24
            wordHeight = 52
            textScaleX = FONTMUL.MUL_1
            textScaleY = FONTMUL.MUL_2
            density = DENSITY.DNESITY0
        } else if (fontSize == Contants.FONT_XL) {
            wordWidth = 48
            wordHeight = 52
            textScaleX = FONTMUL.MUL_2
            textScaleY = FONTMUL.MUL_2
            density = DENSITY.DNESITY0
        } else if (fontSize == Contants.FONT_XXL) {
            wordWidth = 48
            wordHeight = 84
            textScaleX = FONTMUL.MUL_2
            textScaleY = FONTMUL.MUL_3
            density = DENSITY.DNESITY0
            lineSpace = 0
        }
        //单行行高
        val lineHeight = wordHeight + lineSpace

        var width = 40
        var height = 30
        // With FONT_XXL on 50 by 70, lineSpace is 0 and lineHeight = 84, giving 400/56 = 7
        // characters and 560/84 = 6 rows. topYOfPage = (560 − 504)/2 = 28 and w = (400 − 336)/2 =
        // 32, which min leaves at 32.
        when (rule) {
            Contants.MM_40_30 -> {
                width = 40
                height = 30
                wordCountOfLine = 320 / wordWidth
                lineCountOfPage = 240 / lineHeight
            }
            Contants.MM_50_30 -> {
                width = 50
                height = 30
                wordCountOfLine = 400 / (wordWidth+dotPerMm)
                lineCountOfPage = 240 / lineHeight
            }
            Contants.MM_50_40 -> {
                width = 50
                height = 40
                wordCountOfLine = 400 / (wordWidth+dotPerMm)
                lineCountOfPage = 320 / lineHeight
            }
            Contants.MM_50_70 -> {
                width = 50
                height = 70
                wordCountOfLine = 400 / (wordWidth+dotPerMm)
                lineCountOfPage = 560 / lineHeight
            }
        }

        println("字体宽高，wordWidth=$wordWidth，lineHeight=$lineHeight")
        println("字体个数，wordCountOfLine=$wordCountOfLine")
        println("一页行数，lineCountOfPage=$lineCountOfPage")

        //Y轴偏移量，本方法默认字体范围在中心，偏上偏下不处理
        val topYOfPage = (height * dotPerMm - lineHeight * lineCountOfPage) / 2 + lineSpace / 2
        println("Y偏移量，topYOfPage=$topYOfPage")
        //X轴偏移量，40mm宽至少从32dot开始，50mm宽至多从32dot开始
        val w = (width * dotPerMm - wordWidth * wordCountOfLine) / 2
        val leftXOfLine =
                if (width == 40) {
                    Math.max(w, 32)
                } else {
                    Math.min(w, 32)
                }
        println("X偏移量，leftXOfLine=$leftXOfLine，w=$w")

        val commands = ArrayList<ByteArray>()

        //打印行数组
        val lineList = toPrintLineList((wordCountOfLine + add) * 2, printText)
        //打印页数组
        val pageList = toPrintPageList(lineCountOfPage, lineList)

        println("行数，lineList.size=${lineList.size}")
        println("页数，pageList.size=${pageList.size}")

        //打印页操作
        for (page in pageList) {
            val tsc = TscCommand(width, height, gap)
            tsc.addDirection(DIRECTION.FORWARD, MIRROR.NORMAL)
            // Page commands mirror buildTscCommands2, with bold taken from the isBold argument.
            tsc.addDensity(density)
            tsc.addReference(0, 0)
            tsc.addTear(if (isTear) ENABLE.ON else ENABLE.OFF)
            tsc.addSpeed(SPEED.SPEED2)
            //是否加粗
            if (isBold) {
                tsc.addDensity(DENSITY.DNESITY15)
            } else {
                tsc.addDensity(density)
            }

            tsc.addCls()
            var y = topYOfPage
            //打印行操作
            for (line in page) {
                tsc.addText(leftXOfLine, y, FONTTYPE.SIMPLIFIED_CHINESE, ROTATION.ROTATION_0, textScaleX, textScaleY, line)
                y += lineHeight
            }

            println("it:$page")
            tsc.addPrint(1, 1)
            tsc.addSound(2, 100)
            val command = tsc.command
            commands.add(command.toByteArray())
        }
        return commands
    }

    //文字序列转打印行
    private fun toPrintLineList(lineBytes: Int, textList: List<String>): ArrayList<String> {
        val printList = ArrayList<String>()
        // Each input string is split on its own, so every string starts a new printed line even if
        // the previous one ended short. Empty strings add no lines.
        for (text in textList) printList.addAll(toPrintLines(lineBytes, text))
        return printList
    }

    /**
     * Splits each LabelContent's text like toPrintLines. Every chunk that fills the budget goes
     * into a copy of the label with printText set to that chunk. The final chunk is written onto
     * the original label object itself, which is modified. A label whose text is null or empty
     * adds nothing.
     */
    private fun toPrintLineList2(lineBytes: Int, textList: List<LabelContent>): List<LabelContent> {
        val printList = ArrayList<LabelContent>()
        for (label in textList) {
            val buffer = StringBuffer()
            label.text?.forEach {
                val stringTemp = buffer.toString()
                val stringByteSize = stringTemp.toByteArray(Charset.forName("GB2312")).size
                val charByteSize = it.toString().toByteArray(Charset.forName("GB2312")).size
                // Breaks only when the budget would be exceeded, so here a chunk may use exactly
                // lineBytes bytes.
                if (stringByteSize + charByteSize > lineBytes) {
                    val toJson = JsonEngineUtil.toJson(label)
                    //深拷贝
                    println("toJson:$toJson")
                    // The JSON round-trip gives each chunk a separate LabelContent, so setting
                    // printText leaves the original and earlier chunks unchanged.
                    val fromJson = JsonEngineUtil.fromJson(toJson, LabelContent::class.java)
                    fromJson.printText = stringTemp
                    printList.add(fromJson)
                    buffer.setLength(0)
                }
                buffer.append(it)
            }
            if (buffer.isNotEmpty()) {
                label.printText = buffer.toString()
                printList.add(label)
            }
        }
        return printList
    }

    //文字拆分成打印行
    private fun toPrintLines(lineBytes: Int, text: String): ArrayList<String> {
        val printLines = ArrayList<String>()
        val buffer = StringBuffer()
        // A character that would make the line reach lineBytes starts a new line, so a line holds
        // at most lineBytes − 1 bytes. With 20, nine Chinese characters (18 bytes) fit and the
        // tenth opens the next line. Empty text yields an empty list.
        for (c in text) {
            println("text:$c")
            val stringTemp = buffer.toString()
            println("temp：$stringTemp")
            // Sizes are measured in GB2312 bytes, the same encoding behind the
            // two-bytes-per-character budget the callers compute.
            val stringByteSize = stringTemp.toByteArray(Charset.forName("GB2312")).size
            val charByteSize = c.toString().toByteArray(Charset.forName("GB2312")).size
            println("stringByteSize:$stringByteSize,charByteSize:$charByteSize")
            if (stringByteSize + charByteSize >= lineBytes) {
                println(">>>>>>>>>>")
                printLines.add(stringTemp)
                buffer.setLength(0)
            }
            buffer.append(c)
        }
        if (buffer.isNotEmpty()) {
            println("buffer:$buffer")
            printLines.add(buffer.toString())
        }

        return printLines
    }

    //打印行转打印页
    private fun toPrintPageList(pageLineSize: Int, lineList: ArrayList<String>): ArrayList<ArrayList<String>> {
        val pageList = ArrayList<ArrayList<String>>()
        var bufferList = ArrayList<String>()
        // Lines are grouped into pages of pageLineSize in order, and the last page holds the
        // remainder. For example, 17 lines at 7 per page give pages of 7, 7 and 3. An empty list
        // gives no pages.
        for (line in lineList) {
            bufferList.add(line)
            if (bufferList.size >= pageLineSize) {
                pageList.add(bufferList)
                bufferList = ArrayList()
            }
        }

        if (bufferList.isNotEmpty())
            pageList.add(bufferList)

        return pageList
    }

    /**
     * Groups LabelContent items into pages the same way toPrintPageList groups strings.
     */
    private fun toPrintPageList2(pageLineSize: Int, lineList: List<LabelContent>): List<ArrayList<LabelContent>> {
        val pageList = ArrayList<ArrayList<LabelContent>>()
        var bufferList = ArrayList<LabelContent>()
        for (line in lineList) {
            bufferList.add(line)
            if (bufferList.size >= pageLineSize) {
                pageList.add(bufferList)
                bufferList = ArrayList()
            }
        }

        if (bufferList.isNotEmpty())
            pageList.add(bufferList)

        return pageList
    }
}
