/*
 * Exposes a binder whose startConnect runs one login request on an IO thread and prints the
 * response, errors and completion on the main thread. The stream goes through the RxService
 * lifecycle transformer, so it completes when the service reaches the end event matching its
 * current phase. onCreate must run before onBind, because the binder is built there.
 */
package com.elnora.yfj.service

import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.tencent.bugly.crashreport.BuglyLog
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.model.AccessToken
import com.elnora.yfj.model.ApiResult

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class DebugService : RxService() {

    companion object{
        val TAG = "DebugService"
    }

    private var binder: MyBinder?=null

    override fun onCreate() {
        super.onCreate()
        BuglyLog.d(TAG,"onCreate")
        binder = MyBinder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        BuglyLog.d(TAG,"onStartCommand：intent=$intent,flags=$flags,startId=$startId")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        BuglyLog.d(TAG,"onDestroy")
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder {
        BuglyLog.d(TAG,"onBind")
        // Non-null because onCreate, which builds the binder, runs before any bind. Unlike
        // RxService.onBind this does not emit BIND, so startConnect sees CREATE or REBIND as the
        // latest lifecycle event.
        return binder!!
    }

    inner class MyBinder:Binder(){

        fun startConnect(){
            BuglyLog.d(TAG,"startConnect() executed")
            Observable.create<Response<ApiResult<AccessToken>>>{
                println("=============call===============")
                println(Thread.currentThread())
                // While still subscribed it logs in once and completes; once disposed it stops.
                while (true){
                    val disposed = it.isDisposed
                    println("while.disposed=$disposed")
                    if (!disposed){
                        val disposed1 = it.isDisposed
                        println("disposed=$disposed1")
                        if (!disposed1){
                            // The blocking execute() call runs on the IO scheduler chosen by
                            // subscribeOn. An exception thrown inside create is routed to the
                            // error callback.
                            val result = ApiManager.getApiService().login("test_user","YOUR_PASSWORD").execute()
                            it.onNext(result)
                        }
                        it.onComplete()
                        return@create
                    }
                    Thread.sleep(1000)
                    println("I am running!")
                }
            }.compose(bindToLifecycle<Response<ApiResult<AccessToken>>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        println("=============onNext===============")
                        println(it)
                        // body() is the parsed ApiResult, or null when the HTTP status was not
                        // successful.
                        println(it?.body())
                        println(Thread.currentThread())
                    },{
                        println("=============onError===============")
                        it.printStackTrace()
                        println(Thread.currentThread())
                    },{
                        println("=============onComplete===============")
                        println(Thread.currentThread())
                    },{
                        // Runs on the subscribing thread at subscribe time, before the emitter
                        // starts on the IO scheduler.
                        println("=============onSubscribe===============")
                        println(Thread.currentThread())
                    })
        }

    }

}
