/*
 * Turns Android service callbacks into a stream of ServiceEvent values, so RxLifecycle can end
 * subscriptions at the right point. Each callback pushes its event into a BehaviorSubject, and the
 * transformers read that subject to decide when to complete an observable.
 */
package com.elnora.yfj.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.OutsideLifecycleException
import com.trello.rxlifecycle2.RxLifecycle

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

abstract class RxService: Service(),LifecycleProvider<ServiceEvent>{

    /**
     * BehaviorSubject replays the latest event, so a late subscriber learns the current phase.
     */
    private val lifecycleSubject: BehaviorSubject<ServiceEvent> = BehaviorSubject.create()

    /**
     * Maps the phase at subscription time to the event that ends it. For example, subscribing
     * after BIND completes on UNBIND, and subscribing after CREATE completes on DESTROY.
     */
    private val serviceLifecycle = Function<ServiceEvent,ServiceEvent>{
        when(it){
            ServiceEvent.CREATE -> ServiceEvent.DESTROY
            ServiceEvent.DESTROY -> throw OutsideLifecycleException("Cannot bind to Service lifecycle when outside of it.")
            ServiceEvent.BIND -> ServiceEvent.UNBIND
            ServiceEvent.REBIND -> ServiceEvent.UNBIND
            ServiceEvent.UNBIND -> ServiceEvent.DESTROY
            else -> throw UnsupportedOperationException("Binding to ${it} not yet implemented")
        }
    }

    override fun <T : Any?> bindToLifecycle(): LifecycleTransformer<T> {
        return RxLifecycle.bind<T,ServiceEvent>(lifecycleSubject,serviceLifecycle)
    }

    override fun lifecycle(): Observable<ServiceEvent> {
        // hide() stops callers from casting back to the subject and pushing events.
        return lifecycleSubject.hide()
    }

    override fun <T : Any?> bindUntilEvent(event: ServiceEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject,event)
    }

    override fun onCreate() {
        super.onCreate()
        lifecycleSubject.onNext(ServiceEvent.CREATE)
    }

    override fun onDestroy() {
        // Emitted before super.onDestroy, so bound streams end while the service still runs.
        lifecycleSubject.onNext(ServiceEvent.DESTROY)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder {
        lifecycleSubject.onNext(ServiceEvent.BIND)
        // Subclasses override onBind, and when they skip super, BIND is never emitted.
        return TempBinder()
    }

    override fun onRebind(intent: Intent?) {
        lifecycleSubject.onNext(ServiceEvent.REBIND)
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        val result = super.onUnbind(intent)
        lifecycleSubject.onNext(ServiceEvent.UNBIND)
        return result
    }

    inner class TempBinder:Binder()
}
