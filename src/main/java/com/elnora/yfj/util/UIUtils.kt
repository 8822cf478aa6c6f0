package com.elnora.yfj.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elnora.yfj.exception.AppRuntimeException
import com.elnora.yfj.exception.PermissionNotGrantedException
import com.tencent.bugly.crashreport.BuglyLog

object UIUtils {

    private const val TAG = "UIUtils"

    /** The screen height, in dp, that the base sizes of getScaleHeightSize are meant for. */
    private const val BASE_HEIGHT_DP = 720f

    /**
     * The clear button shows while the field holds text and empties the field when tapped.
     */
    fun attatchClearButton(searchEditText: EditText, clearButton: View) {
        clearButton.visibility = if (searchEditText.text.isEmpty()) View.INVISIBLE else View.VISIBLE
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                clearButton.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        clearButton.setOnClickListener { searchEditText.setText("") }
    }

    /**
     * The toggle shows or hides the password; it is selected while the password shows.
     */
    fun attatchPasswordVisibleButton(passwordEditText: EditText, toggle: View) {
        toggle.setOnClickListener {
            toggle.isSelected = !toggle.isSelected
            passwordEditText.transformationMethod = if (toggle.isSelected)
                HideReturnsTransformationMethod.getInstance()
            else
                PasswordTransformationMethod.getInstance()
            passwordEditText.setSelection(passwordEditText.text.length)
        }
    }

    /**
     * Throws when the device has no network connection.
     */
    fun checkNetwork(context: Context) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (manager.activeNetworkInfo?.isConnected != true) {
            throw AppRuntimeException("网络未连接，请检查网络设置")
        }
    }

    /**
     * Asks for the permission when it is not granted yet, and then throws, so the caller stops
     * until the user answers.
     */
    fun checkPermissionAndAuthorize(activity: Activity, permission: String, requestCode: Int) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
            throw PermissionNotGrantedException(permission)
        }
    }

    /**
     * A size given for a screen BASE_HEIGHT_DP high, scaled to this screen's height.
     */
    fun getScaleHeightSize(context: Context, size: Float): Float {
        val metrics = context.resources.displayMetrics
        return size * (metrics.heightPixels / metrics.density) / BASE_HEIGHT_DP
    }

    fun setTextSizeScale(textView: TextView, size: Float) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getScaleHeightSize(textView.context, size))
    }

    /**
     * Shows the error's own text (the app's exceptions word it for the user).
     */
    fun handleError(context: Context?, throwable: Throwable?) {
        if (context == null || throwable == null) return
        BuglyLog.e(TAG, throwable.toString())
        ToastUtil.showToast(context, throwable.toString())
    }
}
