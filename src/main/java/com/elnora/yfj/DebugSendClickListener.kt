package com.elnora.yfj

import android.view.View

import com.elnora.yfj.btssplib.BTManager

import java.nio.charset.Charset

/**
 * 处理发送逻辑
 */
class DebugSendClickListener(private var clickCount : Int,
                             private val btManager: BTManager) : View.OnClickListener {

    /**
     * The counter starts at the creator's count and is bumped before the send is attempted.
     */
    override fun onClick(view: View?) {
        clickCount++
        btManager.sendData("H".toByteArray(Charset.defaultCharset()))
    }

}
