package com.elnora.yfj.event

/**
 * 切换排序方式事件
 */
class SwitchSortingTypeEvent
