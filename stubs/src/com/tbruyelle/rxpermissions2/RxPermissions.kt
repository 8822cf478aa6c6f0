/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served): request() asks the system
 * for the permissions not yet granted, through a headless fragment that receives the answer, and
 * emits whether all of them are granted.
 */
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {

    class PermissionsFragment : Fragment() {
        val result: PublishSubject<Boolean> = PublishSubject.create()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            result.onNext(grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            result.onComplete()
        }
    }

    fun request(vararg permissions: String): Observable<Boolean> {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return Observable.just(true)
        val fragment = PermissionsFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        fragment.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        return fragment.result
    }

    companion object {
        private const val TAG = "RxPermissions"
        private const val REQUEST_CODE = 42
    }
}
