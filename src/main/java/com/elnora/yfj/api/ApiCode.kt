/*
 * Distinct numeric codes for the API calls, running from 1 to 22, so that an error can say which
 * request it came from.
 */
package com.elnora.yfj.api

/**
 * 接口代码：which call failed, carried by ApiException (the "A" part of its text, e.g. "A1C168").
 */
object ApiCode {
    /**
     * Reusing or renumbering a value would make an old code name a different call, so a new call
     * takes the next unused number.
     */
    const val LOGIN = 1
    const val GET_USER_DETAIL = 2
    const val SEND_PWD_RETRIEVE_CODE = 3
    const val CHECK_ACTIVE_CODE = 4
    const val INIT_PASSWORD = 5
    const val CHECK_UPGRADE = 6
    const val GET_PRODUCT_SORTING_LIST = 7
    const val GET_PRODUCT_SORTING_CUSTOMER_LIST = 8
    const val GET_CUSTOMER_SORTING_LIST = 9
    const val GET_CUSTOM_LABEL_LIST = 10
    const val GET_CUSTOM_LABEL_STYLE = 11
    const val SAVE_CUSTOM_LABEL = 12
    const val GET_GROUP_LIST = 13
    const val GET_GROUP_TYPE_LIST = 14
    const val GET_GUIDE_STATUS = 15
    const val SORTING_CUSTOMER_TYPE = 16
    const val SORTING_LOCK = 17
    const val SORTING_UNLOCK = 18
    const val TO_FRESH_SORTING_STATUS = 19
    const val TO_QUERY_TIME_RANGE = 20
    const val TO_UPDATE_FRESH_ORDER = 21
    const val GET_SORTING_WARNING_SETTING = 22
}
