/*
 * Fetches the group list for the activity's groupType with a blocking Retrofit execute() call and
 * emits it as a single List<Group>, so subscribe blocks whatever thread it runs on. Without an
 * access token nothing is emitted and the stream just completes.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.Group
import com.elnora.yfj.util.Contants
import com.tencent.bugly.crashreport.BuglyLog

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class GroupListSubscriber(private val owner: GroupClickListener) : ObservableOnSubscribe<List<Group>> {

    override fun subscribe(emitter: ObservableEmitter<List<Group>>) {
        try {
            val accessToken: String? = AppConfig.currentAccessToken
            if (null != accessToken) {
                //获取筛选分组信息
                val response = ApiManager.getApiService().getGroupList(accessToken, owner.activity.groupType).execute()
                val throwable = ApiException.analyzeResponse(response, ApiCode.GET_GROUP_LIST)
                if (null != throwable) {
                    BuglyLog.d(Contants.TAG, "获取分组列表异常")
                    throw (throwable)
                }
                // A response with no body or no data emits nothing.
                response?.body()?.data?.let {
                    emitter.onNext(it)
                }
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
            emitter.tryOnError(e1)
        } finally {
            // onComplete always runs here. If tryOnError has already terminated the emitter,
            // RxJava ignores this call.
            emitter.onComplete()
        }
    }
}
