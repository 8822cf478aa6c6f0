package com.elnora.yfj.exception

/**
 * 该账号无权限登录
 */
class NoFreshBusinessRightException : BusinessException() {

    /**
     * 管理员电话
     */
    var managerTel: String? = null

    /**
     * 错误详情
     */
    override var message: String? = "该账号没有权限登录"

}
