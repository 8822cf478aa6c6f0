package com.elnora.yfj

import android.view.View
import android.widget.Toast
import com.elnora.yfj.model.AppConfig

/**
 * Shows the access token that the app holds.
 */
object GetTokenListener : View.OnClickListener {
    override fun onClick(view: View) {
        Toast.makeText(view.context, "token:" + AppConfig.currentAccessToken, Toast.LENGTH_LONG).show()
    }
}
