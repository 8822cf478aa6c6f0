/*
 * Signs a user in and opens the sorting main screen. The login button validates the trimmed
 * username and password, then runs a background chain: check the network, call the login API,
 * reject multi-account tokens, fetch the user detail and check two edition flags. Only then does
 * it persist the token, the user, the current-user config and a username input record. A loading
 * dialog is shown when the chain is subscribed and dismissed on completion or error. Success
 * starts the main screen and finishes this activity; edition and right failures open a tips dialog
 * with the administrator phone, and other errors go to a shared handler.
 */
package com.elnora.yfj

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.LoadingDialogFragment
import com.elnora.yfj.dialog.TipsDialogFragment
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.exception.BusinessException
import com.elnora.yfj.exception.NoFreshBusinessEditionException
import com.elnora.yfj.exception.NoFreshBusinessRightException
import com.elnora.yfj.model.AccessToken
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.InputRecord
import com.elnora.yfj.ui.sortingmain.SortingCommodityMainActivity
import com.elnora.yfj.util.UIUtils
import com.tencent.bugly.crashreport.BuglyLog
import com.vicpin.krealmextensions.querySorted
import com.vicpin.krealmextensions.save

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.realm.Sort

import kotlinx.android.synthetic.main.activity_login.*

import java.util.Date

class LoginActivity : BaseActivity() {

    companion object {
        val TAG = "LoginActivity"
    }

    /**
     * Replaced with a new instance on every subscribe, so it always points at the latest attempt's
     * dialog; both the error and completion callbacks dismiss it.
     */
    var loadingDialogFragment: LoadingDialogFragment? = null

    /**
     * Created once in onCreate and reused by showTips for every edition or right failure.
     */
    var tipsDialogFragment: TipsDialogFragment?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //隐藏ActionBar
        supportActionBar?.hide()

        //设置 contentView
        setContentView(R.layout.activity_login)

        //对输入框附加清除按钮事件
        UIUtils.attatchClearButton(userNameEditText, clearUsernameButton)
        UIUtils.attatchClearButton(passwordEditText, clearPasswordButton)

        //密码输入框设置显示/隐藏密码事件
        UIUtils.attatchPasswordVisibleButton(passwordEditText, passwordVisibleToggle)

        findPasswordTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val intent = Intent(this@LoginActivity,FindPasswordActivity::class.java)
                startActivity(intent)
            }
        })

        // Built before the login listener can fire; showTips uses a safe call, so while this is
        // null it would show nothing.
        tipsDialogFragment= TipsDialogFragment()

        //设置登录按钮单击事件
        loginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                BuglyLog.d(TAG, "正在验证登录用户名和密码")
                val username = userNameEditText.text.toString().trim()
                val password = passwordEditText.text.toString().trim()

                // Checks run in order and stop at the first failure: an empty username wins over
                // an empty password, a trimmed password "abc12" (5 chars) fails the length rule,
                // and "abc123" passes.
                var validateErrorInfo: String? = null
                if (username.isEmpty()) {
                    validateErrorInfo = "用户名不能为空"
                }else if (password.isEmpty()) {
                    validateErrorInfo = "密码不能为空"
                }else if (!(password.length >= 6)){
                    validateErrorInfo = "密码不能少于6位"

                }

                // The first failing message is toasted and the click returns without starting any
                // request.
                if (validateErrorInfo != null) {
                    Toast.makeText(this@LoginActivity, validateErrorInfo, Toast.LENGTH_LONG).show()
                    BuglyLog.d(TAG, "验证不通过：$validateErrorInfo")
                    return
                } else {
                    BuglyLog.d(TAG, "验证通过")

                    val actionName = "登录"

                    // The body runs on an io thread because of subscribeOn, and each request uses
                    // execute(), so calls block that thread and the steps run strictly one after
                    // another.
                    Observable.create(object : ObservableOnSubscribe<AccessToken> {
                        override fun subscribe(emitter: ObservableEmitter<AccessToken>) {
                            // Every exception in this block, including a NullPointerException from
                            // the !! on a missing token, is caught below and becomes the chain's
                            // error.
                            try {
                                UIUtils.checkNetwork(this@LoginActivity)

                                BuglyLog.d(TAG, "正在登录")
                                val loginResponse = ApiManager.getApiService().login(username, password).execute()
                                val baseResult = loginResponse.body()
                                BuglyLog.d(TAG, "登录返回结果：${loginResponse.code()}")

                                // A non-null result is thrown, so a failed login stops before the
                                // token data is read.
                                val loginError=ApiException.analyzeResponse(loginResponse,ApiCode.LOGIN)
                                if (loginError!=null){
                                    throw loginError
                                }
                                BuglyLog.d(TAG, "登录正常")
                                val accessToken = baseResult?.data
                                // Only an explicit true rejects the login; a null extra or flag is
                                // treated as a single account.
                                val isMulti = accessToken?.extra?.hasMoreAccount
                                if (isMulti==true){
                                    BuglyLog.d(TAG, "登录的账号是多账号")
                                    val businessException=BusinessException()
                                    businessException.message ="分拣App暂不支持多账号登录，请使用具体的分拣账号登录"
                                    throw businessException
                                }

                                // The token from the login call authorizes this request; null data
                                // or a null token fails at the !! and ends as an error.
                                val userDetailResponse=ApiManager.getApiService().getUserDetail(accessToken?.accessToken!!).execute()
                                val userDetailBaseResult=userDetailResponse.body()
                                val userDetailError= ApiException.analyzeResponse(userDetailResponse,ApiCode.GET_USER_DETAIL)
                                if (userDetailError!=null){
                                    BuglyLog.d(TAG, "获取用户信息异常")
                                    throw userDetailError
                                }
                                BuglyLog.d(TAG, "获取用户信息正常")
                                val userDetail=userDetailBaseResult?.data

                                // A null userDetail also fails this check, so the exception then
                                // carries a null managerTel, which showTips turns into the
                                // no-phone message.
                                if (!(userDetail?.isEnabledFreshBusinessEdition==true)){
                                    val noFreshBusinessEditionException=NoFreshBusinessEditionException()
                                    noFreshBusinessEditionException.managerTel=userDetail?.adminMobile
                                    throw noFreshBusinessEditionException
                                }
                                // Checked only after the edition flag passes, so an account
                                // lacking both gets the edition exception.
                                if (!(userDetail?.hasFreshBusinessEditionRight==true)){
                                    val noFreshBusinessRightException=NoFreshBusinessRightException()
                                    noFreshBusinessRightException.managerTel=userDetail?.adminMobile
                                    throw noFreshBusinessRightException
                                }

                                // Nothing is persisted until every check has passed, so a rejected
                                // login writes no token, user or record. accessToken is known
                                // non-null here because the !! above succeeded.
                                BuglyLog.d(TAG, "保存登录信息")
                                accessToken.save()

                                BuglyLog.d(TAG, "保存用户信息")
                                userDetail?.save()

                                BuglyLog.d(TAG, "设置App当前用户：${userDetail?.id}")
                                // The stored config is updated with the new token and user id and
                                // saved again.
                                val appConfig = AppConfig.get()
                                appConfig.currentAccessToken = accessToken.accessToken
                                appConfig.currentUserId = userDetail?.id
                                appConfig.save()

                                // Typed "LOGIN" and stamped with the current time, this record is
                                // what the prefill at the end of onCreate reads back as the newest
                                // entry.
                                val inputRecord = InputRecord()
                                inputRecord.content = username
                                inputRecord.type = "LOGIN"
                                inputRecord.updateTime = Date()
                                inputRecord.save()
                                BuglyLog.d(TAG, "保存输入账号记录成功：$inputRecord")

                                // On success onNext is followed by the onComplete in finally,
                                // which dismisses the loading dialog.
                                emitter.onNext(accessToken)
                            }catch (ex:Exception){
                                // After tryOnError the emitter is terminated, so the onComplete in
                                // finally has no effect on the failure path.
                                emitter.tryOnError(ex)
                            }finally {
                                emitter.onComplete()
                            }
                        }
                    })
                            .compose(bindToLifecycle<AccessToken>())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Consumer<AccessToken> {
                                // Runs on the main thread because of observeOn; finish() removes
                                // this activity so Back from the main screen does not return to
                                // login.
                                override fun accept(result: AccessToken) {
                                    BuglyLog.d(TAG, "$actionName - onNext")
                                    //跳转到主页
                                    val intent = Intent(this@LoginActivity, SortingCommodityMainActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }, object : Consumer<Throwable> {
                                // Dismisses the loading dialog itself because completion is not
                                // delivered after an error. The two edition branches need a
                                // non-null message because of the !!.
                                override fun accept(error: Throwable) {
                                    BuglyLog.d(TAG, "$actionName - onError")
                                    loadingDialogFragment?.dismiss()
                                    error.printStackTrace()
                                    if (error is NoFreshBusinessEditionException){
                                        showTips(error.message!!,error.managerTel)
                                    }else if (error is NoFreshBusinessRightException){
                                        showTips(error.message!!,error.managerTel)
                                    }else{
                                        UIUtils.handleError(this@LoginActivity, error)
                                    }

                                }
                            }, object : Action {
                                override fun run() {
                                    BuglyLog.d(TAG, "$actionName - onComplete")
                                    loadingDialogFragment?.dismiss()
                                }
                            }, object : Consumer<Disposable> {
                                // Runs at subscription, on the clicking main thread, before the io
                                // work starts; each attempt builds a fresh dialog whose "msg"
                                // argument is the loading text.
                                override fun accept(it: Disposable) {
                                    BuglyLog.d(TAG, "$actionName - onSubscribe")
                                    loadingDialogFragment = LoadingDialogFragment()
                                    val bundle =Bundle()
                                    bundle.putString("msg","登录中")
                                    loadingDialogFragment?.arguments=bundle

                                    loadingDialogFragment?.show(supportFragmentManager,"LoadingDialogFragment")
                                }
                            })

                }
            }
        })

        //尝试加载上次登录成功的账号到输入框
        val query = InputRecord().querySorted("updateTime", Sort.DESCENDING) { it.equalTo("type", "LOGIN") }
        // Sorting DESCENDING on updateTime puts the most recent LOGIN record first; with no
        // records the username field stays as it is.
        if (query != null && query.count() > 0) {
            // Inserting at position 0 places the saved name ahead of any text already in the
            // field.
            userNameEditText.editableText.insert(0, query[0]?.content)
        }

    }

    /**
     * The second line defaults to a no-phone message and is replaced by the phone line only when
     * tel is non-null; for example, tel "123" yields a line ending in "123".
     */
    fun showTips(msg:String,tel:String?){
        var msgSecond="暂无管理员电话，请直接找他"
        if(tel!=null){
            msgSecond="管理员联系电话：$tel"
        }
        tipsDialogFragment?.showTips(supportFragmentManager,msg,msgSecond)
    }

    /**
     * Only request code 1 is handled, and only the first grant result decides the toast; an empty
     * results array counts as not granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        System.out.println("requestCode=" + requestCode + ",permissions=" + permissions + ",grantResults=" + grantResults)
        when (requestCode) {
            1//发起权限申请时的请求码
            -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            //申请成功，可以进行相应操作
                Toast.makeText(this, "已授权", Toast.LENGTH_LONG).show()
            else//未获得授权
                Toast.makeText(this, "未授权", Toast.LENGTH_LONG).show()
            else -> {
            }
        }
        // Every request code, handled or not, is still passed on to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
