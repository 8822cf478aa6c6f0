/* Stand-in for the gprinter SDK's EscCommand (not served): only its ON/OFF switch is called. */
package com.gprinter.command

class EscCommand {
    enum class ENABLE { OFF, ON }
}
