/*
 * Describes the lock on a goods detail, identified by detailId.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class GoodsLock {

    companion object {
        /**
         * 未锁定
         */
        const val STATE_UNLOCK = 0
        /**
         * 别人锁定
         */
        const val STATE_LOCK_OTHER = 2
        /**
         * 自己锁定
         */
        const val STATE_LOCK_ME = 1
    }

    var detailId: String? = null
    /**
     * Expected to hold one of the companion codes; the default 0 equals STATE_UNLOCK.
     */
    var lockState: Int = 0
}
