/*
 * Sends debug messages to Bugly's log, tagged with the caller's simple class name.
 */
package com.elnora.yfj.util

import com.tencent.bugly.crashreport.BuglyLog

object LoggerUtils {
    fun debug(target: Any, msg: String) {
        BuglyLog.d(target.javaClass.simpleName, msg)
    }
}
