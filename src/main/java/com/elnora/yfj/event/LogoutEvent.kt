package com.elnora.yfj.event

/**
 * 退出事件
 *
 */
class LogoutEvent
