/*
 * Click handler that creates a yfj folder in external storage, then has KLog write a fixed test
 * text into BluetoothPrint.txt there under the tag BluetoothUtils.
 */
package com.elnora.yfj

import android.os.Environment
import android.view.View
import com.facebook.common.file.FileUtils
import com.socks.library.KLog
import java.io.File

internal object TestFileWriteListener : View.OnClickListener {
    override fun onClick(it: View) {
        val dir = File(Environment.getExternalStorageDirectory(), "yfj")
        FileUtils.mkdirs(dir)
        KLog.file("BluetoothUtils", dir, "BluetoothPrint.txt", "测试文本")
    }
}
