/*
 * Drives the password-recovery screen, where a user asks for a verification code and then sets a
 * new password. Each of the two buttons validates its input on the main thread. It then runs
 * blocking Retrofit calls inside Observable.fromCallable on the io scheduler and handles the
 * result back on the main thread. The get-code flow shares countDownTimer with the inner timer
 * class, which locks the button and shows the remaining seconds until the timer finishes or the
 * request fails. The reset flow must first check the code, because that check returns the uuid the
 * password call needs.
 */
package com.elnora.yfj

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.LoadingDialogFragment
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.exception.UIDataValidationException
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.util.ScreenTools
import com.elnora.yfj.util.UIUtils
import com.tencent.bugly.crashreport.BuglyLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_find_password.*

class FindPasswordActivity : BaseActivity() {

    companion object {
        /**
         * Used as the tag for every BuglyLog line in this screen.
         */
        val TAG = "FindPasswordActivity"
    }

    // Replaced by a new timer each time a code request subscribes; it stays null until the first
    // request.
    var countDownTimer: MyCountDownTimer? = null

    // Created once in onCreate and shown while a reset request runs; both the error path and the
    // completion path dismiss it.
    private var loadingDialogFragment: LoadingDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        setContentView(R.layout.activity_find_password)

        // Text sizes go through UIUtils scaling rather than raw sp values, so each number is a
        // base size that UIUtils adjusts.
        UIUtils.setTextSizeScale(titleTextView, 28f)
        UIUtils.setTextSizeScale(phoneOrEmailEditText, 20f)
        UIUtils.setTextSizeScale(codeEditText, 20f)
        UIUtils.setTextSizeScale(getCodeButton, 20f)
        UIUtils.setTextSizeScale(passwordEditText, 20f)
        UIUtils.setTextSizeScale(okButton, 24f)

        UIUtils.setTextSizeScale(topTitleTextView, 24f)

        UIUtils.attatchClearButton(phoneOrEmailEditText, clearPhoneOrEmailButton)
        UIUtils.attatchClearButton(codeEditText, clearCodeButton)
        UIUtils.attatchClearButton(passwordEditText, clearPasswordButton)

        phoneOrEmailEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The fields are not trimmed here, so text made only of spaces enables the button;
                // the click handler trims and rejects such input.
                okButton.isEnabled =
                        phoneOrEmailEditText.text.isNotEmpty()
                                && codeEditText.text.isNotEmpty()
                                && passwordEditText.text.isNotEmpty()
            }
        })

        codeEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                okButton.isEnabled =
                        phoneOrEmailEditText.text.isNotEmpty()
                                && codeEditText.text.isNotEmpty()
                                && passwordEditText.text.isNotEmpty()
            }
        })

        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                okButton.isEnabled =
                        phoneOrEmailEditText.text.isNotEmpty()
                                && codeEditText.text.isNotEmpty()
                                && passwordEditText.text.isNotEmpty()
            }
        })

        UIUtils.attatchPasswordVisibleButton(
                passwordEditText,
                passwordVisibleToggle
        )

        // The back icon is 24dp scaled by the screen-height factor, converted to pixels, and used
        // for both width and height so it stays square.
        val backIconHeight = ScreenTools.dipToPixels(this, UIUtils.getScaleHeightSize(this, 24f))

        topImageView.layoutParams.width = backIconHeight
        topImageView.layoutParams.height = backIconHeight

        // The same scaled value is used on all four sides, so the top bar's padding grows with
        // screen height just like the icon.
        val topTitlePadding = ScreenTools.dipToPixels(this, UIUtils.getScaleHeightSize(this, 16f))

        topGroupView.setPadding(topTitlePadding, topTitlePadding, topTitlePadding, topTitlePadding)

        loadingDialogFragment = LoadingDialogFragment()

        topGroupView.setOnClickListener { finish() }

        getCodeButton.setOnClickListener {
            // The button is locked at once so a second tap cannot start a second request. Only a
            // failed check, the error callback, or the timer's onFinish unlocks it.
            getCodeButton.isClickable = false
            val phoneOrEmail = phoneOrEmailEditText.text.toString().trim()
            try {
                // The input is trimmed first, so text made only of spaces is also refused here.
                if (phoneOrEmail.isBlank()) {
                    throw UIDataValidationException("手机或邮箱不能为空")
                }
            } catch (e: Exception) {
                getCodeButton.isClickable = true
                UIUtils.handleError(this@FindPasswordActivity, e)
                return@setOnClickListener
            }

            val actionName = "获取验证码"

            // Runs on the io scheduler because execute() blocks. Any exception thrown inside,
            // including one from checkNetwork, is delivered to the error consumer.
            Observable.fromCallable<String> {
                UIUtils.checkNetwork(this@FindPasswordActivity)
                BuglyLog.d(TAG, "$actionName - Doing")
                val response = ApiManager.getSsoService().sendPwdRetrieveCode(phoneOrEmail).execute()
                val result = response.body()
                // The body is read before the response is analysed; it is used only when
                // analyzeResponse returns no exception.
                val apiException = ApiException.analyzeResponse(response, ApiCode.SEND_PWD_RETRIEVE_CODE)
                if (null != apiException) {
                    BuglyLog.d(TAG, "获取验证码异常")
                    throw apiException
                } else {
                    BuglyLog.d(TAG, "获取验证码正常")
                    result?.message
                }
            }.compose(this@FindPasswordActivity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        BuglyLog.d(TAG, "$actionName - onNext")
                        Toast.makeText(this@FindPasswordActivity, it, Toast.LENGTH_LONG).show()
                    }, Consumer {
                        BuglyLog.d(TAG, "$actionName - onError")
                        // Stops the countdown started in onSubscribe and restores the button at
                        // once instead of waiting out the 60 seconds.
                        countDownTimer?.cancel()
                        getCodeButton.text = "重新获取"
                        getCodeButton.isClickable = true
                        it.printStackTrace()
                        UIUtils.handleError(this@FindPasswordActivity, it)
                    }, Action {
                        BuglyLog.d(TAG, "$actionName - onComplete")
                    }, Consumer {
                        BuglyLog.d(TAG, "$actionName - onSubscribe")
                        // The subscribe call runs on the click's main thread, so the timer starts
                        // before the request finishes. At 60500 ms the first tick shows 60500 /
                        // 1000 = 60s.
                        countDownTimer = MyCountDownTimer(60500L, 1000L)
                        countDownTimer?.startAction()
                    })
        }

        okButton.setOnClickListener {

            // All three values are trimmed, so the length limits below count characters after
            // leading and trailing spaces are removed.
            val phoneOrEmail = phoneOrEmailEditText.text.toString().trim()

            val code = codeEditText.text.toString().trim()

            val password = passwordEditText.text.toString().trim()

            //检测各个字段合法性
            //验证手机或邮箱合法性
            //验证码合法性
            //密码合法性
            try {
                // The checks run in order and stop at the first failure, so only one message is
                // shown per tap.
                if (phoneOrEmail.isBlank()) {
                    throw UIDataValidationException("手机或邮箱不能为空")
                }

                if (code.isBlank()) {
                    throw UIDataValidationException("验证码不能为空")
                }

                if (password.isBlank()) {
                    throw UIDataValidationException("密码不能为空")
                }

                when {
                    // The length must be between 6 and 20 inclusive. For example, "abc12" has
                    // length 5 and is refused, while a 20-character password passes.
                    password.length < 6 -> throw UIDataValidationException("密码位数不能少于6")
                    password.length > 20 -> throw UIDataValidationException("密码位数不能大于20")
                }
            } catch (e: Exception) {
                UIUtils.handleError(this@FindPasswordActivity, e)
                return@setOnClickListener
            }
            //测试手机或邮箱和验证码是否对应
            val actionName = "重置密码"

            Observable.fromCallable<String> {
                UIUtils.checkNetwork(this@FindPasswordActivity)
                BuglyLog.d(TAG, "$actionName - Doing")
                // The phone-or-email and code are checked first; a failed check throws before any
                // password change is attempted.
                val checkResponse = ApiManager.getSsoService().checkActiveCode(
                        phoneOrEmail,
                        code
                ).execute()

                val checkResult = checkResponse.body()
                val checkApiException = ApiException.analyzeResponse(checkResponse, ApiCode.CHECK_ACTIVE_CODE)
                if (null != checkApiException) {
                    throw checkApiException
                }
                //测试成功之后，重置密码
                checkResult?.data?.uuid?.let {
                    // The uuid returned by the check is required here, and the new password is
                    // passed in both password positions.
                    val initResponse = ApiManager.getSsoService().initPassword(
                            phoneOrEmail,
                            password,
                            password,
                            it
                    ).execute()

                    val initApiException = ApiException.analyzeResponse(initResponse, ApiCode.INIT_PASSWORD)

                    if (null != initApiException) {
                        throw initApiException
                    } else {

                        // Only the message is taken from the body; it becomes the onNext value
                        // shown in the toast, empty when the body has none.
                        val result: ApiResult<Any>? = initResponse.body()

                        result?.message ?: ""
                    }
                }
            }.compose(this@FindPasswordActivity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        BuglyLog.d(TAG, "$actionName - onNext")
                        Toast.makeText(this@FindPasswordActivity, it, Toast.LENGTH_LONG).show()
                    }, Consumer {
                        BuglyLog.d(TAG, "$actionName - onError")
                        it.printStackTrace()
                        // The dialog is dismissed before the error is handled so the user can
                        // correct the fields and try again.
                        loadingDialogFragment?.dismiss()
                        UIUtils.handleError(this@FindPasswordActivity, it)
                    }, Action {
                        BuglyLog.d(TAG, "$actionName - onComplete")
                        loadingDialogFragment?.dismiss()
                        // The screen closes only after a completed reset, once the success toast
                        // has been posted.
                        finish()
                    }, Consumer {
                        BuglyLog.d(TAG, "$actionName - onSubscribe")
                        // The dialog appears when the subscription starts, before the network work
                        // on the io thread begins.
                        loadingDialogFragment?.showMsg(supportFragmentManager, "正在$actionName")
                    })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancelAction also sets the cancelled flag, so any tick that still arrives after
        // destruction leaves the button untouched.
        countDownTimer?.cancelAction()
    }

    // Being an inner class, it can reach getCodeButton directly. Its cancelled flag gates every
    // callback so the button is not changed after cancellation.
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Set to false by startAction and to true by cancelAction; onTick and onFinish update the
         * button only while it is false.
         */
        var cancelled = false

        fun startAction() {
            this.start()
            // The flag is cleared after start(), so a timer that was cancelled and then restarted
            // updates the button again.
            cancelled = false
        }

        fun cancelAction() {
            this.cancel()
            cancelled = true
        }

        /**
         * This is the normal end of the countdown; it restores the label and unlocks the button
         * that the click handler locked.
         */
        override fun onFinish() {
            if (!cancelled) {
                getCodeButton?.text = "重新获取"
                getCodeButton?.isClickable = true
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            if (!cancelled) {
                // Integer division drops the remainder, so 59999 ms left shows as 59s.
                getCodeButton?.text = "${millisUntilFinished / 1000}s"
            }
        }
    }
}
