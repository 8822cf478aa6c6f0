/*
 * RxJava completion callback: logs that the label style was saved, then closes the loading dialog
 * it was given.
 */
package com.elnora.yfj

import com.elnora.yfj.dialog.LoadingDialogFragment
import io.reactivex.functions.Action

/**
 * 保存完成回调
 */
internal class SaveLabelStyleAction(private val loadingDialogFragment: LoadingDialogFragment) : Action {

    override fun run() {
        println("保存标签样式成功")
        loadingDialogFragment.dismiss()
    }
}
