/*
 * Success callback for the sorting-warning fetch; it only prints the received setting.
 */
package com.elnora.yfj

import com.elnora.yfj.model.SortingWarningSetting
import io.reactivex.functions.Consumer

internal object SortingWarningPrinter : Consumer<SortingWarningSetting> {
    override fun accept(setting: SortingWarningSetting) {
        println("分拣预警  $setting")
    }
}
