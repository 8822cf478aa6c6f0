/*
 * Lets the Bugly upgrade check run once between resets: initUpdate zeroes a shared counter, and
 * checkUpdateOnce checks only while that counter is zero.
 */
package com.elnora.yfj.manager

import com.elnora.yfj.util.LoggerUtils
import com.tencent.bugly.beta.Beta

object UpdateManager {
    private var checkUpdateCount: Int = 0

    fun initUpdate(){
        LoggerUtils.debug(this, "initUpdate.checkUpdateCount=$checkUpdateCount")
        checkUpdateCount = 0
    }

    fun checkUpdateOnce(){
        LoggerUtils.debug(this, "checkUpdateOnce.checkUpdateCount=$checkUpdateCount")
        val checkUpdateCountIsZero: Boolean = (checkUpdateCount == 0)
        LoggerUtils.debug(this, "checkUpdateCountIsZero=$checkUpdateCountIsZero")
        if(checkUpdateCountIsZero){
            Beta.checkUpgrade(false, false)
            // Any nonzero count blocks later checks until initUpdate runs again.
            checkUpdateCount++
        }
    }
}
