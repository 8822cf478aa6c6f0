/*
 * Inflates the sorting screen's header into a vertical layout and wires its buttons to the hosting
 * SortingCommodityMainActivity. Each button first dismisses the grid adapter's popup window and
 * then calls the activity's start methods for its Bluetooth settings screens or SettingActivity.
 * Tapping the date text loads customer types. initData fills in the date range and switches the
 * title between goods and customers according to a stored preference.
 */
package com.elnora.yfj.ui.sortingmain

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.elnora.yfj.R
import com.elnora.yfj.SettingActivity
import com.elnora.yfj.model.SortingCommodityTimeRange
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.DateUtils
import com.elnora.yfj.util.SPUtils

/**
 * 分拣依商品页面的顶部视图
 */
class SortingCommodityHeadView @JvmOverloads constructor(
        private val mContext: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr) {

  
    private var mSortingCommodityTimeRange: SortingCommodityTimeRange? = null

    init {
        initView()
    }

    /**
     * Inflation with attachToRoot true must come before initListener, because the findViewById
     * lookups there need the inflated children.
     */
    private fun initView() {
        orientation = VERTICAL
        LayoutInflater.from(mContext)
                .inflate(R.layout.view_sorting_commodity_head, this, true)

        //设置监听事件
        initListener()
        
    }


    /**
     * Every listener casts mContext to SortingCommodityMainActivity at click time, so this view
     * must be created with that activity as its context; any other context throws
     * ClassCastException on click.
     */
    private fun initListener() {
        findViewById<FrameLayout>(R.id.mAppBluetooth).setOnClickListener {
            (mContext as SortingCommodityMainActivity).sortingCommodityGridAdapter?.dismissWindow()
            (mContext as SortingCommodityMainActivity).startWeighBluetoothSettingActivity()
        }
        findViewById<FrameLayout>(R.id.mSortingCommodityPrint).setOnClickListener {
            (mContext as SortingCommodityMainActivity).sortingCommodityGridAdapter?.dismissWindow()
            (mContext as SortingCommodityMainActivity).startPrintBluetoothSettingActivity()
        }

        // The ?. call skips wiring when the layout has no settingIcon view, unlike the other
        // lookups, which need their views to exist.
        findViewById<FrameLayout>(R.id.settingIcon)?.setOnClickListener {
            (mContext as SortingCommodityMainActivity).sortingCommodityGridAdapter?.dismissWindow()
            SettingActivity.start(mContext as SortingCommodityMainActivity)


        }
        //刷新和选择客户类型了
        var mSortingDate = findViewById<TextView>(R.id.mSortingDate)
        mSortingDate.setOnClickListener {
            //选择客户类型了
            (mContext as SortingCommodityMainActivity).loadCustomerType()
        }

    }

    //设置数据
    fun initData(mSortingCommodityTimeRange: SortingCommodityTimeRange) {

        this.mSortingCommodityTimeRange = mSortingCommodityTimeRange


        // Both ends are formatted by the same DateUtils call and joined with a spaced dash.
        var textStr: String = (DateUtils.getDateStrFormatStr(mSortingCommodityTimeRange.beginTime) + " — "
                + DateUtils.getDateStrFormatStr(mSortingCommodityTimeRange.endTime))

        // The preference defaults to true when it has never been stored, so the goods title shows
        // by default; the cast assumes a Boolean was saved under that key.
        var selectedSorting = SPUtils.get(mContext, Contants.TYPE_SELECTED_SORTING, true) as Boolean

        // Both branches set the same date text; only the title differs: goods when true, customers
        // when false.
        if (selectedSorting) {
            findViewById<TextView>(R.id.mSortingDate).text = textStr
            findViewById<TextView>(R.id.mSortingCommodityTitle).text = "待分拣的商品："
        } else {
            findViewById<TextView>(R.id.mSortingDate).text = textStr
            findViewById<TextView>(R.id.mSortingCommodityTitle).text = "待分拣的客户："

        }


    }


}
