/*
 * Settings screen with rows for print label style, sorting type, about and logout. The sorting
 * choice and a "new function" badge flag live in SPUtils preferences. Each sorting change posts
 * SwitchSortingTypeEvent, and a logout posts LogoutEvent on the default EventBus. Logout goes
 * through ConfirmDialogFragment, and this activity acts as its listener. The dialog's action tag
 * is matched in onConfirmOK.
 */
package com.elnora.yfj

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.SelectTypeSortingDialog
import com.elnora.yfj.event.LogoutEvent
import com.elnora.yfj.event.SwitchSortingTypeEvent
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.SPUtils
import org.greenrobot.eventbus.EventBus

/**
 * 设置页
 */
class SettingActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener {

    companion object {
        val TAG = "SettingActivity"

        /**
         * Uses the caller activity as the context, so any Activity can open settings without
         * holding a reference to this one.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent().setClass(activity, SettingActivity::class.java))
        }
    }

    private fun toUpdateViewNewFunction(){
        // The stored value defaults to false, so the badge stays visible until the print style row
        // has been tapped once.
        var printLabelIsClicked:Boolean = SPUtils.get(this , "printLabelIsClicked" ,false) as Boolean
        var newFunctionImageView = findViewById<ImageView>(R.id.newFunctionImageView)
        newFunctionImageView.visibility = if(printLabelIsClicked) View.GONE else View.VISIBLE
    }

    /**
     * Only ever called with true, so once the badge is hidden it stays hidden until the preference
     * is cleared.
     */
    private fun toUpdateNewFunction(printLabelIsClicked:Boolean){
        SPUtils.put(this ,"printLabelIsClicked" ,printLabelIsClicked)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The non-null assertion throws if the theme provides no action bar, unlike the safe call
        // used in the other screens.
        supportActionBar!!.hide()

        setContentView(R.layout.activity_setting)

        val settingLinearLayout = findViewById<LinearLayout>(R.id.settingLinearLayout)
        settingLinearLayout?.setOnClickListener { onBackPressed() }

        val printStyleLayout = findViewById<RelativeLayout>(R.id.printStyleLayout)
        printStyleLayout.setOnClickListener {
            toUpdateNewFunction(true)
            // Re-reads the flag right after storing it, so the badge is already gone when the user
            // comes back from the style screen.
            toUpdateViewNewFunction();
            startActivity(Intent(this, PrintLabelStyleActivity::class.java))
        }

        val typeSorting = findViewById<RelativeLayout>(R.id.typeSorting)
        typeSorting?.setOnClickListener {
            val selectTypeSortingDialog = SelectTypeSortingDialog()
            selectTypeSortingDialog.showSelectTypeSortingDialog(supportFragmentManager)
            // Both branches do the same thing except for the boolean they store. The dismiss, log
            // and event are repeated in each branch, so a change to one branch must be made in the
            // other as well.
            selectTypeSortingDialog.setOnSelectedListener { type ->
                if (type) {
                    SPUtils.put(this, Contants.TYPE_SELECTED_SORTING, true)
                    selectTypeSortingDialog.dismiss()
                    LoggerUtils.debug(this, "发送切换分拣事件")
                    EventBus.getDefault().post(SwitchSortingTypeEvent())
                } else {
                    SPUtils.put(this, Contants.TYPE_SELECTED_SORTING, false)
                    selectTypeSortingDialog.dismiss()
                    LoggerUtils.debug(this, "发送切换分拣事件")
                    EventBus.getDefault().post(SwitchSortingTypeEvent())
                }
                // Refreshes the label at once, because a DialogFragment does not pause the
                // activity, so onResume will not run again.
                initTypeTextView()
            }
        }

        val about = findViewById<RelativeLayout>(R.id.about)
        about.setOnClickListener { AboutActivity.start(this) }

        val logout = findViewById<RelativeLayout>(R.id.logout)
        logout.setOnClickListener {
            // The "logout" tag is the action type that onConfirmOK reads from string[0] to pick
            // its branch.
            ConfirmDialogFragment().showConfirm(supportFragmentManager, "", "确定要退出登录？", "退出登录", "不退出", "logout")
        }
        toUpdateViewNewFunction();
    }

    /**
     * Refreshing here also picks up a sorting type that was changed while this screen was in the
     * background.
     */
    override fun onResume() {
        super.onResume()
        initTypeTextView()
    }

    fun initTypeTextView(){
        // Defaults to true, so when no value is stored, for example after logout removes it, the
        // label reads sort by goods.
        val isGoods = SPUtils.get(this, Contants.TYPE_SELECTED_SORTING, true);
        println("ThreadMode  initTypeTextView isGoods:"+ isGoods)
        if (isGoods == true) {
            val typeTextView = findViewById<TextView>(R.id.typeTextView)
            typeTextView.text = "按商品分拣"
        } else {
            val typeTextView = findViewById<TextView>(R.id.typeTextView)
            typeTextView.text = "按客户分拣"
        }
    }

    override fun onConfirmCancel(confirmDialogFragment: DialogFragment, actionType: String) {
        confirmDialogFragment.dismiss()
    }

    /**
     * string[0] throws if the dialog calls back with no arguments. An unknown action type falls
     * through the when and does nothing.
     */
    override fun onConfirmOK(confirmDialogFragment: DialogFragment, vararg string: String) {
        val actionType = string[0]
        when (actionType) {
            "logout" -> {
                // WelcomeActivity uses this token to decide between the login and main screens on
                // the next launch.
                AppConfig.clearCurrentAccessToken()

                //清除存储的商品/客户分组相关信息
                SPUtils.remove(this, Contants.TYPE_GROUP_GOODS)
                SPUtils.remove(this, Contants.TYPE_GROUP_CUSTOMER)
                SPUtils.remove(this, Contants.IS_NINE_ITEM)
                //清除存储的分拣方式
                SPUtils.remove(this, Contants.TYPE_SELECTED_SORTING)
                // Every preference removed here belongs to the logged-in session, so the next
                // account starts from the defaults, such as sorting by goods.
                SPUtils.remove(this, Contants.CUSTOMER_TYPE)

                SPUtils.remove(this, Contants.LOCAL_TIME_RANGE)
                SPUtils.remove(this, Contants.SERVER_TIME_RANGE)
                Toast.makeText(this, "已退出登录", Toast.LENGTH_LONG).show()
                LoggerUtils.debug(this, "发送注销事件")
                // The event is posted before LoginActivity starts, so any subscribers that are
                // still registered can react to the logout.
                EventBus.getDefault().post(LogoutEvent())
                startActivity(Intent(this, LoginActivity::class.java))
                finish()//登出后不能返回
            }
        }

    }
}
