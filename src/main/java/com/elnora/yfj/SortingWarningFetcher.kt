/*
 * Makes a synchronous API request for the sorting-warning setting using the current access token,
 * on whatever thread subscribes. It emits the response data if present. It never calls onComplete,
 * and it emits nothing when the token or the response data is null.
 */
package com.elnora.yfj

import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.SortingWarningSetting
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal object SortingWarningFetcher : ObservableOnSubscribe<SortingWarningSetting> {
    override fun subscribe(emitter: ObservableEmitter<SortingWarningSetting>) {
        val accessToken = AppConfig.currentAccessToken ?: return

        val response = ApiManager.getApiService().getSortingWarningSetting2(accessToken).execute()
        val exception = ApiException.analyzeResponse(response, ApiCode.GET_SORTING_WARNING_SETTING)
        // An exception thrown inside subscribe is caught by Observable.create and delivered as
        // onError, which reaches SortingWarningErrorHandler.
        if (exception != null) {
            throw exception
        }

        val setting = response.body()?.data
        println("分拣预警----------$setting")
        if (setting != null) {
            emitter.onNext(setting)
        }
    }
}
