package com.elnora.yfj.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
        /**
         * One Toast is reused so that a new message replaces the text on screen instead of
         * queueing another toast.
         */
        private var makeText: Toast? = null

        /**
         * 显示提示
         */
        fun showToast(context: Context, msg: String?) {
            // A null message is ignored and shows nothing.
            if (msg != null) {
                if (makeText == null) {
                    // Created once with the application context of the first caller, so no
                    // screen is kept; later calls reuse it whatever context they pass.
                    makeText = Toast.makeText(context.applicationContext, "", Toast.LENGTH_LONG)
                }
                makeText?.setText(msg)
                makeText?.show()
            }
        }
}
