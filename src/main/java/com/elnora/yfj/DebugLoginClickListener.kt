/*
 * On a click, sends the login request asynchronously through the shared API service and hands the
 * answer to a new DebugLoginCallback.
 */
package com.elnora.yfj

import android.view.View

import com.elnora.yfj.api.ApiManager

/**
 * 登录访问
 */
object DebugLoginClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        ApiManager.getApiService().login("demo_user", "PASSWORD_PLACEHOLDER").enqueue(DebugLoginCallback())
    }

}
