/*
 * Splash screen that fades its image in over two seconds. When the animation ends it opens
 * LoginActivity if AppConfig has no current access token, or SortingCommodityMainActivity if it
 * has one, and finishes itself so that back does not return here. When the screen is destroyed it
 * runs an upgrade check.
 */
package com.elnora.yfj

import android.content.Intent
import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.facebook.drawee.view.SimpleDraweeView
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.ui.sortingmain.SortingCommodityMainActivity
import com.elnora.yfj.util.UpgradeUtil
import com.tencent.bugly.crashreport.BuglyLog

/**
 * 欢迎页
 */
class WelcomeActivity : BaseActivity() {

    companion object {
        val TAG = "WelcomeActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        setContentView(R.layout.activity_welcome)

        // The animation goes from fully transparent to opaque. Its end callback, not a timer,
        // drives the navigation.
        var alphaAnimation = AlphaAnimation(0.0F, 1.0F)
        alphaAnimation.duration = 2000L
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(p0: Animation?) {
                BuglyLog.d(TAG, "onAnimationEnd")
                // A null token means no session exists, for example after logout from
                // SettingActivity cleared it.
                if (AppConfig.currentAccessToken == null) {
                    startActivity(Intent(this@WelcomeActivity, LoginActivity::class.java))
                    finish()
                } else {
                    startActivity(Intent(this@WelcomeActivity, SortingCommodityMainActivity::class.java))
                    finish()
                }
            }

            override fun onAnimationStart(p0: Animation?) {
                BuglyLog.d(TAG, "onAnimationStart")
            }

            override fun onAnimationRepeat(p0: Animation?) {
                BuglyLog.d(TAG, "onAnimationRepeat")
            }

        })
        var simpleDraweeView = findViewById<SimpleDraweeView>(R.id.simpleDraweeView)

        // The animation is attached to the view here, and the navigation waits for its end
        // callback.
        simpleDraweeView.setAnimation(alphaAnimation)
    }


    override fun onDestroy() {
        super.onDestroy()

        // This runs whenever the screen is destroyed, normally right after onAnimationEnd calls
        // finish. The callback passed in is empty.
        UpgradeUtil.checkUpgrade({ }, false)
    }
}
