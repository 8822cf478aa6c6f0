/*
 * Turns a Retrofit response into an ApiException or null, tagging it with the caller's interface
 * code plus either an HTTP status or an API result code. analyzeResponse is the only builder here.
 * A successful HTTP response must have a non-null ApiResult body whose code is 200. A failed
 * response has its status mapped to a fixed Chinese message. toString picks its format from
 * whether httpErrorCode is set.
 */
package com.elnora.yfj.exception

import com.elnora.yfj.model.ApiResult
import retrofit2.Response

/**
 * 接口异常对象
 */
class ApiException : RuntimeException() {

    /**
     * 接口代码
     */
    var apiCode: Int? = null

    /**
     * Http错误码
     */
    var httpErrorCode: Int? = null

    /**
     * Api错误码
     */
    var apiErrorCode: Int? = null

    /**
     * 错误消息
     */
    override var message: String? = null

    /**
     * With apiCode 3 and HTTP status 404 this prints "A3HC404：未找到". Without an HTTP status, the
     * API code follows "C", as in "A3C168：账号或密码错误". A null field prints as "null".
     */
    override fun toString(): String {
        if (httpErrorCode != null) {
            return "A" + apiCode + "HC" + httpErrorCode + "：" + message
        } else {
            return "A" + apiCode + "C" + apiErrorCode + "：" + message
        }
    }

    companion object {
        /**
         * 分析Http返回信息，提取错误信息
         *
         * @param response 实体
         * @param apiCode  要检测的接口代码
         */
        fun analyzeResponse(response: Response<*>, apiCode: Int): ApiException? {
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    // A body of any other type gets apiErrorCode 0, the same marker used for an
                    // empty body.
                    if (body !is ApiResult<*>) {
                        val ex = ApiException()
                        ex.apiCode = apiCode
                        ex.apiErrorCode = 0
                        ex.message = "接口返回内容无法识别"
                        return ex
                    }
                    val apiResult = body
                    // A null code also counts as a failure, and in that case apiErrorCode stays
                    // null.
                    if (apiResult.code == null || apiResult.code != 200) {
                        val ex = ApiException()
                        ex.apiCode = apiCode
                        ex.apiErrorCode = apiResult.code
                        // Code 168 replaces the server's message with a fixed
                        // wrong-account-or-password text.
                        if (apiResult.code != null && apiResult.code == 168) {
                            //Api服务168返回友好的提示
                            ex.message = "账号或密码错误"
                        } else {
                            ex.message = apiResult.message
                        }
                        return ex
                    }
                } else {
                    val ex = ApiException()
                    ex.apiCode = apiCode
                    ex.apiErrorCode = 0
                    ex.message = "接口返回内容为空"
                    return ex
                }
            } else {
                val ex = ApiException()
                val errorCode = response.code()
                ex.apiCode = apiCode
                ex.httpErrorCode = errorCode
                // Any status outside this list, such as a 3xx, gets the generic unknown-HTTP
                // message.
                when (errorCode) {
                    401 -> ex.message = "未授权"
                    403 -> ex.message = "禁止"
                    404 -> ex.message = "未找到"
                    405 -> ex.message = "方法禁用"
                    406 -> ex.message = "不接受"
                    407 -> ex.message = "需要代理授权"
                    408 -> ex.message = "请求超时"
                    409 -> ex.message = "冲突"
                    410 -> ex.message = "已删除"
                    411 -> ex.message = "需要有效长度"
                    412 -> ex.message = "未满足前提条件"
                    413 -> ex.message = "请求实体过大"
                    414 -> ex.message = "请求的URI过长"
                    415 -> ex.message = "不支持的媒体类型"
                    416 -> ex.message = "请求范围不符合要求"
                    417 -> ex.message = "未满足期望值"
                    500 -> ex.message = "服务器内部错误"
                    501 -> ex.message = "尚未实施"
                    502 -> ex.message = "错误网关"
                    503 -> ex.message = "服务不可用"
                    504 -> ex.message = "网关超时"
                    505 -> ex.message = "HTTP版本不受支持"
                    400 -> ex.message = "错误请求"
                    else -> ex.message = "未知HTTP请求异常"
                }
                return ex
            }
            // This is reached only for a successful response whose ApiResult code is exactly 200,
            // meaning there is no error.
            return null
        }
    }
}
