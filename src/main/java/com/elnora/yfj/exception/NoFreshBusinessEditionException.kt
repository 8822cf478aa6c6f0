package com.elnora.yfj.exception

/**
 * 该账号未开通生鲜专版
 */
class NoFreshBusinessEditionException : BusinessException() {

    /**
     * 管理员电话
     */
    var managerTel: String? = null

    /**
     * 错误详情
     */
    override var message: String? = "该账号未开通生鲜专版"

}
