package com.elnora.yfj

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * Base of every screen: an AppCompat activity that is also the LifecycleProvider<ActivityEvent>
 * the screens bind their Rx streams to (bindToLifecycle, bindUntilEvent).
 */
open class BaseActivity : RxAppCompatActivity()
