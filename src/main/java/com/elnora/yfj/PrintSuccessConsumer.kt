/*
 * Shows a success toast on the activity when the print stream emits true; a false value produces
 * no message.
 */
package com.elnora.yfj

import com.elnora.yfj.util.ToastUtil

import io.reactivex.functions.Consumer

class PrintSuccessConsumer(private val clickListener: PrintLabelClickListener):Consumer<Boolean>{
    override fun accept(result:Boolean) {
        if(result){
            ToastUtil.showToast(clickListener.activity, "打印成功")
        }
    }
}
