package com.elnora.yfj.ui.sortingmain

import android.content.Context
import android.os.Bundle
import android.view.View
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.LoadingDialogFragment
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.GoodsLock
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.model.SortingCommodityStatus
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ToastUtil
import com.elnora.yfj.util.UIUtils
import com.tencent.bugly.crashreport.BuglyLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable

class SortingCommodityGridAdapter(context: Context, items: List<SortingCommodityCustomerList>) : MyBaseAdapter<SortingCommodityCustomerList>(context, items) {
    private var checkLoadingDialogFragment: LoadingDialogFragment? = null
    private var loadingDialogFragment: LoadingDialogFragment? = null
    lateinit var mPrintConnectListener: () -> Unit
    private val mContext: Context = context
    private var goodsLock: GoodsLock = GoodsLock()

    /**
     * Asks the server whether this item has already been sorted before saving. The view must carry
     * a ViewHolder tag, and nothing happens if its item is null.
     */
    private fun onCheckSortingCommodityStatus(v: View?, newCount: Double, newCountAux: Double?, isPrint: Boolean) {
        val viewHolder = (v?.tag as ViewHolder)
        val item = viewHolder.item ?: return
        // The gift flag is sent as the string "1" or "0"
        val isGift = if (item.gift == true) 0b1 else 0b0
        Observable.create<ApiResult<SortingCommodityStatus>> { subscriber ->
            try {
                val execute = ApiManager.getApiService()
                        .toFreshSortingStatus(AppConfig.currentAccessToken!!,
                                item.lastProductId!!,
                                item.orderNums!!,
                                getActivity().timeRange?.beginTime!!,
                                getActivity().timeRange?.endTime!!,
                                isGift.toString(),
                                item.id!!).execute()
                val exception = ApiException.analyzeResponse(execute, ApiCode.TO_FRESH_SORTING_STATUS)
                // Code 525 is passed on so the locked state can be shown instead of an error
                if (exception != null && exception.apiErrorCode != 525) {
                    throw exception
                }
                subscriber.onNext(execute.body()!!)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                // onComplete also runs after onError here; the completion action then only
                // dismisses a dialog that may already be gone
                subscriber.onComplete()
            }
        }
                .compose(getActivity().bindToLifecycle<ApiResult<SortingCommodityStatus>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ApiResult<SortingCommodityStatus>> { result ->
                    if (result.code != 525) {
                        unlockActivated(viewHolder)
                        val data = result.data
                        // When the server reports the item already sorted, the values are kept in
                        // fields and the listener decides; otherwise the save goes ahead directly
                        if (data != null && data.sortingStatus) {
                            mItem = item
                            mIsPrint = isPrint
                            mNewCount = newCount
                            mNewCountAux = newCountAux
                            // The listener is created lazily by the activity, so it is asked to
                            // set one up before the first call
                            if (mCheckSortingCommodityStatusListener == null) {
                                getActivity().checkSortingListener()
                            }
                            mCheckSortingCommodityStatusListener.invoke()
                        } else {
                            onSortingCommoditySave(item, newCount, newCountAux, isPrint, false)
                        }
                    } else {
                        // The server message is shown as a toast so the user learns why the item
                        // stays locked
                        syncLockState(item.id, viewHolder, result.message)
                    }
                },
                        Consumer<Throwable> {
                            checkLoadingDialogFragment?.dismiss()
                            it.printStackTrace()
                            UIUtils.handleError(mContext, it)
                        },
                        Action {
                            checkLoadingDialogFragment?.dismiss()
                        },
                        Consumer<Disposable> {
                            checkLoadingDialogFragment = LoadingDialogFragment()
                            val bundle = Bundle()
                            bundle.putString("msg", "校验数据中")
                            checkLoadingDialogFragment?.arguments = bundle
                            checkLoadingDialogFragment
                                    ?.show(getActivity().supportFragmentManager, "checkLoadingDialogFragment")
                        })

    }

    /**
     * State 2 marks the item as locked for this detail id
     */
    fun syncLockState(id: String?, viewHolder: ViewHolder, message: String?) {
        goodsLock.detailId = id
        goodsLock.lockState = 2
        lockActivated(viewHolder)
        ToastUtil.showToast(getActivity() as Context, message)
    }

    fun onSortingCommoditySave(item: SortingCommodityCustomerList, newCount: Double, newCountAux: Double?, isPrint: Boolean, isSortingStatus: Boolean) {
        // The input view is detached for the duration of the save and restored on both success and
        // error, which keeps further weigh input from reaching it meanwhile
        val weighInputTextView = getActivity().weighInputTextView
        getActivity().weighInputTextView = null
        // The label is printed right away from a copy that holds the new counts, before the save
        // finishes, so printing never waits for the network and the list item keeps its old counts
        // until the save succeeds
        if (isPrint) {
            val printItem = item.clone()
            printItem.auxCount = newCountAux
            printItem.count = newCount
            onPrintLabel(arrayListOf(printItem), false, isSortingStatus)
        }
        Observable.fromCallable {
            UIUtils.checkNetwork(getActivity() as Context)
            BuglyLog.d(Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG, "正在提交分拣数据")
            // A JSON round trip gives a separate copy, so the submitted counts never touch the
            // shown item until the save succeeds
            val submitItem = JsonEngineUtil.fromJson(JsonEngineUtil.toJson(item),
                    SortingCommodityCustomerList::class.java)
            submitItem.count = newCount
            submitItem.auxCount = newCountAux
            val submitList = arrayListOf(
                    submitItem
            )
            val response = ApiManager.getApiService()
                    .toUpdateFreshOrder(AppConfig.get().currentAccessToken!!,
                            getActivity().timeRange?.beginTime!!,
                            getActivity().timeRange?.endTime!!,
                            JsonEngineUtil.toJson(submitList)).execute()
            response.body()
            // Any API error is rethrown so the error handler restores the input view and shows it
            val e = com.elnora.yfj.exception.ApiException.analyzeResponse(response, ApiCode.TO_UPDATE_FRESH_ORDER)
            if (e != null) {
                BuglyLog.d(Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG, "提交分拣数据异常")
                throw e
            }
            return@fromCallable
        }
                .compose(getActivity().bindToLifecycle<Unit>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Unit>
                        {

                        },
                        Consumer
                        {
                            getActivity().weighInputTextView = weighInputTextView
                            loadingDialogFragment?.dismiss()
                            it.printStackTrace()
                            UIUtils.handleError(mContext, it)
                        },
                        Action {
                            getActivity().weighInputTextView = weighInputTextView; loadingDialogFragment?.dismiss()
                            item.updateStatus = 1
                            item.count = newCount
                            item.auxCount = newCountAux
                            println("newCount:$newCount,newCountAux:$newCountAux")
                            if (isPrint) {
                                updateSortingStatus(isSortingStatus)
                                onJumpNextItem(item)
                            } else {
                                updateSortingStatus(isSortingStatus)
                                onJumpNextItem(item)
                            }
                        },
                        Consumer<Disposable>
                        {
                            loadingDialogFragment = LoadingDialogFragment()
                            val bundle = Bundle()
                            bundle.putString("msg", "保存数据中")
                            loadingDialogFragment?.arguments = bundle
                            loadingDialogFragment
                                    ?.show(getActivity().supportFragmentManager, "LoadingDialogFragment")
                        })
    }

    /**
     * Prints through a USB connection if one exists, otherwise through the saved Bluetooth
     * address. With no saved address, or when connecting fails or throws, the connect listener is
     * called so the user can pick a printer.
     */
    fun onCheckPrint() {
        val printDeviceAddress = SPUtils.get(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()
        val printBluetoothUtils = PrintBluetoothUtils.getInstance()
        if (printBluetoothUtils.usbDeviceConnection != null) {
            onSortingCommodityListSave(getActivity().items, true)
        } else {
            if (printDeviceAddress.isBlank()) {
                mPrintConnectListener.invoke()
                return
            }
            // The Bluetooth connect blocks, so it runs on the io scheduler
            Observable.create<Boolean> {
                it.onNext(PrintBluetoothUtils.getInstance().connectBluetoothDeviceWithAddress(printDeviceAddress))
                it.onComplete()
            }
                    .compose(getActivity().bindToLifecycle<Boolean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Boolean> { result ->
                        if (result) {
                            onSortingCommodityListSave(getActivity().items, true)
                        } else {
                            mPrintConnectListener.invoke()
                        }
                    },
                            Consumer<Throwable> {
                                it.printStackTrace()
                                mPrintConnectListener.invoke()
                            },
                            Action {
                            },
                            Consumer<Disposable> {
                            })
        }
    }
}
