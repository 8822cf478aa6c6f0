/*
 * Maps each incoming Long to a new sorting-warning-setting request; the number is only printed, so
 * every value makes the same call, and AppConfig.currentAccessToken must already be non-null.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.SortingWarningSetting
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal object SortingWarningSettingFunction : Function<Long, Flowable<ApiResult<SortingWarningSetting>>> {
    override fun apply(aLong: Long): Flowable<ApiResult<SortingWarningSetting>> {
        println("setting    $aLong")
        return ApiManager.getApiService().getSortingWarningSetting(AppConfig.currentAccessToken!!)
    }
}
