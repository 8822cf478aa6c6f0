/*
 * Stand-in for KLog (com.socks.library, not served): file() writes the message into the named
 * file in the given folder.
 */
package com.socks.library

import java.io.File

object KLog {

    @JvmStatic
    fun file(tag: String, targetDirectory: File, fileName: String, msg: Any) {
        targetDirectory.mkdirs()
        File(targetDirectory, fileName).writeText("$tag\n$msg\n")
    }
}
