/*
 * Stand-in for the gprinter SDK's TscCommand (com.gprinter.command, not served), written from the
 * app's calls and the TSC label printer language: each add… call appends one TSC command line
 * (text in GB2312, lines ended by CR LF) to command, the bytes sent to the printer.
 */
package com.gprinter.command

import java.nio.charset.Charset
import java.util.Vector

open class TscCommand() {

    enum class DIRECTION(val value: Int) { FORWARD(0), BACKWARD(1) }

    enum class MIRROR(val value: Int) { NORMAL(0) }

    enum class SPEED(val value: String) { SPEED2("2") }

    enum class DENSITY(val value: Int) { DNESITY0(0), DNESITY15(15) }

    enum class FONTTYPE(val value: String) { SIMPLIFIED_CHINESE("TSS24.BF2") }

    enum class ROTATION(val value: Int) { ROTATION_0(0) }

    enum class FONTMUL(val value: Int) { MUL_1(1), MUL_2(2), MUL_3(3) }

    val command = Vector<Byte>()

    /** A label width by height mm, with a gap of gap mm between labels. */
    constructor(width: Int, height: Int, gap: Int) : this() {
        addSize(width, height)
        addGap(gap)
    }

    protected fun add(line: String) {
        (line + "\r\n").toByteArray(Charset.forName("GB2312")).forEach { command.add(it) }
    }

    fun addSize(width: Int, height: Int) = add("SIZE $width mm,$height mm")

    fun addGap(gap: Int) = add("GAP $gap mm,0 mm")

    fun addDirection(direction: DIRECTION, mirror: MIRROR) = add("DIRECTION ${direction.value},${mirror.value}")

    fun addReference(x: Int, y: Int) = add("REFERENCE $x,$y")

    fun addTear(enable: EscCommand.ENABLE) = add("SET TEAR ${enable.name}")

    fun addSpeed(speed: SPEED) = add("SPEED ${speed.value}")

    fun addDensity(density: DENSITY) = add("DENSITY ${density.value}")

    fun addCls() = add("CLS")

    fun addText(x: Int, y: Int, font: FONTTYPE, rotation: ROTATION, xScale: FONTMUL, yScale: FONTMUL, text: String) =
            add("TEXT $x,$y,\"${font.value}\",${rotation.value},${xScale.value},${yScale.value},\"$text\"")

    fun addPrint(sets: Int, copies: Int) = add("PRINT $sets,$copies")

    fun addSound(level: Int, interval: Int) = add("SOUND $level,$interval")
}
