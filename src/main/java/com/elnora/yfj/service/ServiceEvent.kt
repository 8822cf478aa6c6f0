/*
 * Lifecycle phases RxService emits, each from its matching Service callback.
 */
package com.elnora.yfj.service

enum class ServiceEvent{
    CREATE,
    BIND,
    REBIND,
    UNBIND,
    DESTROY
}
