/*
 * Checks with the backend, on the io scheduler, whether this app build may upgrade, and reports
 * the answer to the caller's listener on the main thread as one of three int codes. If the upgrade
 * is allowed and the server's update mode is 2, the check is handed to Bugly Beta. For any other
 * mode, the server's fields are copied into an UpgradeInfo and passed to DownloadManager. The
 * object then posts itself to the main looper, so run can show the tracker's dialog after that
 * info is set.
 */
package com.elnora.yfj.util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.soldevel.upgrade.DownloadManager
import com.soldevel.upgrade.UpgradeConfig
import com.soldevel.upgrade.UpgradeInfo
import com.soldevel.upgrade.UpgradeManager
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.AppContext
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.UpgradeResult
import com.tencent.bugly.beta.Beta
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object UpgradeUtil :Runnable{

    val TAG: String = "UpgradeUtil"
    /**
     * These are the listener codes: 0 when the server allows an update, 1 when it does not, and 2
     * for any exception thrown while requesting or parsing.
     */
    const val ALLOW_UPGRADE:Int=0
    const val DISALLOW_UPGRADE:Int=1
    const val NETWORK_ERROR:Int=2

    /**
     * This runs on the main looper 500 ms after checkUpgrade stores the upgrade info; if
     * getAppTracker returns null, nothing is shown.
     */
    override fun run() {
        println("$TAG-->${Thread.currentThread().id},${Looper.getMainLooper().thread.id}")
        val upgradeTracker = UpgradeManager.getAppTracker()
        upgradeTracker?.showDialog(true)
    }

    /**
     * isShowToast is only used on the Bugly path, where it sets UpgradeConfig.toastWhenNoUpgrade
     * before Beta.checkUpgrade.
     */
    fun checkUpgrade(listener: (Int) -> Unit,isShowToast:Boolean) {
        println("$TAG:checkUpgrade")
        Observable.create<Boolean> {
            try {
                val currentUser = AppConfig.currentUser
                val userId = currentUser?.id?.toString()
                val userName = currentUser?.userName
                // The blocking execute call is run on Schedulers.io through subscribeOn below, not
                // on the caller's thread.
                val result = ApiManager.getApiService().checkUpgrade("Android", Build.VERSION.RELEASE, "", "2", getVersionCode(),getVersionName(),userId,userName,"").execute()
                val exception = ApiException.analyzeResponse(result, ApiCode.CHECK_UPGRADE)
                println("$TAG:apiException")
                if (exception != null) {
                    throw  exception
                }
                val resultBody = result.body()
                // If the body or its data is null, this cast throws, and the catch turns it into
                // NETWORK_ERROR.
                val upgradeResult = resultBody?.data as UpgradeResult
                println("$TAG:升级数据-->$upgradeResult")
                if (upgradeResult.isAllowUpdate){
                    if (upgradeResult.updateMode == 2){
                        println("$TAG:bugly更新-->")
                        UpgradeConfig.toastWhenNoUpgrade = isShowToast
                        Beta.checkUpgrade(false,true)
                    }else{
                        println("$TAG:服务器更新-->")
                        val upgradeInfo = UpgradeInfo()
                        upgradeInfo.title=upgradeResult.title
                        upgradeInfo.newFeature=upgradeResult.newFeature
                        upgradeInfo.upgradeType=upgradeResult.upgradeType
                        upgradeInfo.versionCode=upgradeResult.versionCode
                        upgradeInfo.versionName=upgradeResult.versionName
                        upgradeInfo.apkUrl=upgradeResult.apkUrl
                        upgradeInfo.fileSize=upgradeResult.fileSize
                        DownloadManager.with(AppContext.context).setUpgradeInfo(upgradeInfo)
                        // Here this is the object itself as a Runnable, so run executes after the
                        // delay.
                        Handler(Looper.getMainLooper()).postDelayed(this,500)
                    }
                }
                it.onNext(upgradeResult.isAllowUpdate)
            }catch (e:Exception){
                // tryOnError is used because the finally block still calls onComplete; once the
                // stream has terminated, that later call is ignored.
                it.tryOnError(e)
            }finally {
                it.onComplete()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    println("$TAG:checkUpgrade-->${it}")
                    // For example, isAllowUpdate false gives DISALLOW_UPGRADE (1), and true gives
                    // ALLOW_UPGRADE (0).
                    listener.invoke(if (!it)
                        DISALLOW_UPGRADE
                    else
                        ALLOW_UPGRADE)
                },{
                    it.printStackTrace()
                    listener.invoke(NETWORK_ERROR)
                })

    }

    private fun getVersionCode(): Int {
        try {
            val packageInfo = AppContext.context.packageManager.getPackageInfo(AppContext.context.packageName, PackageManager.GET_META_DATA)
            return packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // If the package lookup fails, 0 is sent to the server as the version code.
            return 0
        }
    }

    private fun getVersionName(): String {
        var pi: PackageInfo? = null
        try {
            pi = AppContext.context.packageManager.getPackageInfo(AppContext.context.packageName, 0)
            return pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // The empty string is only returned after the lookup throws.
        return ""
    }
}
