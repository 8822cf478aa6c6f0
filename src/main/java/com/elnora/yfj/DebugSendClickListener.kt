package com.elnora.yfj

import android.view.View

import com.elnora.yfj.btssplib.BTManager

import java.nio.charset.Charset

import kotlin.jvm.internal.Ref

/**
 * 处理发送逻辑
 */
class DebugSendClickListener(private val clickCount : Ref.IntRef,
                             private val btManager: BTManager) : View.OnClickListener {

    /**
     * The counter is shared by reference with whoever created this listener, so they see the
     * increments. It is bumped before the send is attempted.
     */
    override fun onClick(view: View?) {
        clickCount.element++
        btManager.sendData("H".toByteArray(Charset.defaultCharset()))
    }

}
