package com.elnora.yfj.ui.sortingmain

import android.content.Context
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.exception.BluePrintException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.CustomLabel
import com.elnora.yfj.model.CustomLabelStyle
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.util.BluetoothUtils
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ToastUtil
import com.tencent.bugly.crashreport.BuglyLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLDecoder

class SortingCommodityGridAdapter(private val mContext: Context) : MyBaseAdapter<SortingCommodityCustomerList>() {
    /**
     * Both listeners are lateinit and must be set before use, or calling them throws.
     */
    lateinit var mUpdateListener: (Boolean, Boolean, Boolean) -> Unit
    lateinit var mCheckSortingCommodityStatusListener: () -> Unit

    private fun onPrintLabel(items: MutableList<SortingCommodityCustomerList>, isBatchSorting: Boolean, isSortingStatus: Boolean) {
        // All network and printer work runs on the io scheduler; the callbacks below run on the
        // main thread so they can touch the adapter and show toasts.
        Observable.fromCallable {
            BuglyLog.d(Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG,"正在打印分拣数据")

            val mCurrentLabelList: MutableList<CustomLabel>

            val instance = PrintBluetoothUtils.getInstance()
            // A live USB connection takes priority; Bluetooth is used only when no USB connection
            // exists.
            if (instance.usbDeviceConnection != null){//优先usb打印

                // -1 means no font size has been saved yet, so the label style is fetched from the
                // server only once and cached in SPUtils for later prints.
                val savedLabelStyle = SPUtils.get(mContext, Contants.FONT_SIZE,-1)//已保存的字号，-1表示尚未获取标签样式
                if (savedLabelStyle == -1 ){
                    val getCustomLabelStyleResponse = ApiManager.getApiService().getCustomLabelStyle(AppConfig.getCurrentAccessToken()!!).execute()//获取标签样式
                    val e = ApiException.analyzeResponse(getCustomLabelStyleResponse,ApiCode.GET_CUSTOM_LABEL_STYLE)
                    val errorCode = e?.apiErrorCode
                    // A style-fetch error with API code 525 is tolerated so printing continues
                    // with whatever style is stored; any other error, or one with no code, aborts
                    // the print.
                    if(e!=null && (errorCode == null || errorCode!= 525)){throw e}

                    val value = getCustomLabelStyleResponse.body()?.data
                    val style = value?.style
                    if (style != null) {
                        // The style arrives URL-encoded JSON and must be decoded before parsing,
                        // otherwise the JSON parser sees percent escapes.
                        val decode = URLDecoder.decode(style, "UTF-8")
                        println("style------decode:$decode")
                        val customStyle = JsonEngineUtil.fromJson<CustomLabelStyle>(decode, CustomLabelStyle::class.java)
                        // These four keys are written together from one decoded style; if the
                        // style field is null nothing is written and the next print fetches again.
                        SPUtils.put(mContext, "labelSize", customStyle?.labelRule)
                        SPUtils.put(mContext, Contants.FONT_SIZE, customStyle?.textSize)
                        SPUtils.put(mContext, Contants.LINE_SPACE, customStyle?.lineSpace)
                        SPUtils.put(mContext, "isBold", customStyle?.isBold)
                    }
                }

                val label = ApiManager.getApiService().getCustomLabelList(AppConfig.getCurrentAccessToken()!!).execute()
                val labelException = ApiException.analyzeResponse(label,ApiCode.GET_CUSTOM_LABEL_LIST)
                if(labelException!=null){throw labelException}

                // The label list is fetched on every print, unlike the style; a null body fails
                // this cast and lands in the error callback.
                mCurrentLabelList = label.body()?.data as MutableList<CustomLabel>
                // Labels print in ascending sort order, so the printer receives fields in the
                // order configured on the server.
                mCurrentLabelList.sortBy { it.sort }  //标签从小到大进行排序

                BluetoothUtils.onUsbPrint(mContext,instance.usbDeviceConnection!!,instance.endpoint!!
                        ,items,mCurrentLabelList!!)

            } else {//蓝牙打印
                // An empty saved address is passed on as-is; the status check decides whether
                // printing can go ahead.
                val connectedDeviceAddress = SPUtils.get(mContext,Contants.PRINT_CONNECTED_DEVICE_ADDRESS,"").toString()
                //蓝牙设备连接
                val getBlueDeviceStatus = BluetoothUtils.getBlueDeviceStatus(connectedDeviceAddress)
                // Bluetooth printing stops here when the device cannot auto-connect, with the
                // reason carried in the exception.
                if (!getBlueDeviceStatus.isAutoConnect){
                    throw BluePrintException(getBlueDeviceStatus.exceptionStr)
                }

                val savedLabelStyle = SPUtils.get(mContext, Contants.FONT_SIZE,-1)//已保存的字号，-1表示尚未获取标签样式
                if (savedLabelStyle == -1 ){
                    val getCustomLabelStyleResponse = ApiManager.getApiService().getCustomLabelStyle(AppConfig.getCurrentAccessToken()!!).execute()//获取标签样式
                    val e = ApiException.analyzeResponse(getCustomLabelStyleResponse,ApiCode.GET_CUSTOM_LABEL_STYLE)
                    val errorCode = e?.apiErrorCode
                    if(e!=null && (errorCode == null || errorCode!= 525)){throw e}

                    val value = getCustomLabelStyleResponse.body()?.data
                    val style = value?.style
                    if (style != null) {
                        val decode = URLDecoder.decode(style, "UTF-8")
                        println("style------decode:$decode")
                        val customStyle = JsonEngineUtil.fromJson<CustomLabelStyle>(decode, CustomLabelStyle::class.java)
                        SPUtils.put(mContext, "labelSize", customStyle?.labelRule)
                        SPUtils.put(mContext, Contants.FONT_SIZE, customStyle?.textSize)
                        SPUtils.put(mContext, Contants.LINE_SPACE, customStyle?.lineSpace)
                        SPUtils.put(mContext, "isBold", customStyle?.isBold)
                    }
                }

                val label = ApiManager.getApiService().getCustomLabelList(AppConfig.getCurrentAccessToken()!!).execute()
                val labelException = ApiException.analyzeResponse(label,ApiCode.GET_CUSTOM_LABEL_LIST)
                if(labelException!=null){throw labelException}

                mCurrentLabelList = label.body()?.data as MutableList<CustomLabel>
                mCurrentLabelList.sortBy { it.sort }  //标签从小到大进行排序
                //这里是蓝牙打印
                val mPrintSocket = BluetoothUtils.onConnectAndPrint(mContext,connectedDeviceAddress, items, mCurrentLabelList!!,mPrintConnectListener)
                println("=====================================.onNext(onPrintLabel,mPrintSocket=$mPrintSocket")

            }
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
                { result ->
                    println("**************************PrintLabelConsumer*****************************$result")
                }
        ,{//打印出错，刷新列表
            it.printStackTrace()
            // On failure the list is redrawn so item views reflect the state after the aborted
            // print.
            notifyDataSetChanged()
        }
        ,{//打印完成
            ToastUtil.showToast(mContext,"打印完成")
            if (isBatchSorting) {
                //批量分拣时暂无额外处理
            }
        }
        ,{
            // Shown on subscription, before the background work starts.
            ToastUtil.showToast(mContext,"打印开始")
        })
    }

    fun updateSortingStatus(isSortingStatus: Boolean) {
        // The second flag is always false from this entry point; the first is true only when every
        // item is finished.
        mUpdateListener(toAllItemsFinish(),false,isSortingStatus)
    }

    //所有条目的updateStatus都为1时才算全部完成
    private fun toAllItemsFinish():Boolean{
        // On an empty list this returns true, so an empty adapter counts as all finished.
        return listData.all { it.updateStatus == 1 }
    }

    fun setUpdateListener(listener: (Boolean, Boolean, Boolean) -> Unit) {
        this.mUpdateListener = listener
    }

    fun setCheckSortingCommodityStatusListener(listener: () -> Unit) {
        this.mCheckSortingCommodityStatusListener = listener
    }
}
