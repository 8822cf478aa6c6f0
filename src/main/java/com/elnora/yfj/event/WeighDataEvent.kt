/*
 * Carries one weight reading as a nullable Double, set from the constructor.
 */
package com.elnora.yfj.event

/**
 * 称重数据事件
 */
class WeighDataEvent(data: Double) {

    /**
     * 称重数据
     */
    var weighData: Double? = data

    override fun toString(): String {
        return "WeighDataEvent(weighData=$weighData)"
    }

}
