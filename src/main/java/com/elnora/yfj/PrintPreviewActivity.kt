/*
 * Print preview screen that shows its layout with the action bar hidden. Tapping the top group
 * view finishes the activity and returns to the screen that started it.
 */
package com.elnora.yfj

import android.os.Bundle
import android.widget.LinearLayout

/**
 * 打印预览页
 */
class PrintPreviewActivity : BaseActivity() {

    companion object {
        val TAG = "PrintPreviewActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        setContentView(R.layout.activity_print_preview)
        val topGroupView = findViewById<LinearLayout>(R.id.topGroupView)
        topGroupView.setOnClickListener { finish() }
    }
}
