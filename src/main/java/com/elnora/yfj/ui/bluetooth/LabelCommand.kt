package com.elnora.yfj.ui.bluetooth

import com.gprinter.command.TscCommand

/**
 * The TSC commands of the fixed 50x30 label: the printer SDK's TscCommand, with the speed given
 * as a number and text in the printer's simplified Chinese font at normal size.
 */
class LabelCommand : TscCommand() {

    object DIRECTION {
        val FORWARD = TscCommand.DIRECTION.FORWARD
    }

    object MIRROR {
        val NORMAL = TscCommand.MIRROR.NORMAL
    }

    fun speed(speed: Int) = add("SPEED $speed")

    fun addTextDsc(x: Int, y: Int, text: String) = addText(x, y, TscCommand.FONTTYPE.SIMPLIFIED_CHINESE,
            TscCommand.ROTATION.ROTATION_0, TscCommand.FONTMUL.MUL_1, TscCommand.FONTMUL.MUL_1, text)
}
