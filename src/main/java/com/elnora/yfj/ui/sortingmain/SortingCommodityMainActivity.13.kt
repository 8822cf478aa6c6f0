/*
 * Shows the sorting main screen: it moves the sorting selection through a RecyclerView list, polls
 * the server for changed sorting filters, and manages a weighing service and a USB serial device.
 * jumpNextItem marks the current item done, selects the next one, refreshes the header name and
 * the adapter, and may drop finished items when status.value is 0. checkTimeRange runs a blocking
 * poll loop on an io thread and, on a change, shows a refresh dialog on the main thread. onStop
 * releases the serial device and the service binding, and onDestroy stops the service.
 */
package com.elnora.yfj.ui.sortingmain

import android.content.Intent
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.felhr.usbserial.UsbSerialDevice
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.SortCommodityOrCustomerList
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.model.SortingCommodityTimeRange
import com.elnora.yfj.service.WeighService
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.SPUtils
import com.tencent.bugly.crashreport.BuglyLog
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * 云分拣主页
 */
class SortingCommodityMainActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener,
      NumberKeyboardDialogFragment.EditorListener,
      NumberKeyboardDialogFragment.NumberKeyboardListener,OnInstallApkListener {

   companion object {
      val TAG: String = "SortingCommodityMainActivity"
   }

   /**
    * Holder whose value decides, in jumpNextItem, whether finished items are removed from the list
    * (value 0) or kept.
    */
   class Status {
      var value: Int? = null
      var name: String? = null
   }

   /**
    * Handle of the running poll loop; it is disposed before a new loop starts so only one loop
    * polls at a time.
    */
   private var checkTimeRangeThread: Disposable? = null
   var getCustomerTypeThread: Disposable? = null

   /**
    * Passed unchanged to updateSortingCommodityForPosition with the newly selected item.
    */
   private var mCommoditySummarySortType: Long = 0
   /**
    * The item being sorted now; jumpNextItem finds its position by equality and matches it to rows
    * by id.
    */
   private var mCurrentSortingCommodityList: SortCommodityOrCustomerList? = null
   private var mWeighServiceBinder: WeighService.MyBinder? = null
   private var serial: UsbSerialDevice? = null
   /**
    * lateinit: onDestroy passes it to stopService, so it must be assigned before the activity is
    * destroyed or that call throws.
    */
   private lateinit var weighServiceIntent: Intent
   private var mWeightConnection = WeightConnection()
   private var sortingCommodityGridAdapter: SortingCommodityGridAdapter? = null


   var status: Status? = Status()

   /**
    * 确认商品，将当前商品置为完成状态并切换到下一个商品
    */
   private fun jumpNextItem() {
      LoggerUtils.debug(this, "jumpNextItem")
      try {
         val view = findViewById<RecyclerView>(R.id.mSortingCommodityListView)
         val adapter = view.adapter as SortingCommodityRVAdapter
         val oldData: List<SortCommodityOrCustomerList> = adapter.data

         // If the current item is absent, index is -1 and the first row becomes the next item; if
         // the list is empty, -1 equals size - 1 and the else branch runs.
         val index = oldData.indexOf(mCurrentSortingCommodityList)
         //如果当前不是最后一个选项
         if (index != oldData.size - 1) {
            //将老数据处理为完成状态
            var i = 0
            val size = oldData.size
            while (i < size) {
               // Only the row after the current one stays selected; every other row is cleared.
               oldData[i].clicked = i == index + 1
               // Rows are matched by id, so a finished row gets updatedCount equal to totalCount
               // even if it is a different object.
               if (mCurrentSortingCommodityList?.id == oldData[i].id) {
                  oldData[i].updateStatus = 1
                  oldData[i].updatedCount = oldData[i].totalCount
               }
               i++
            }

            // When nothing is stored the preference counts as true, so the spec suffix is shown.
            val isSelectedSorting: Boolean = SPUtils.get(this, Contants.TYPE_SELECTED_SORTING, true) as Boolean
            val headView = findViewById<SortingCommodityHeadView>(R.id.mSortingCommodityHeadView)
            if (isSelectedSorting) {
               // A null mulspec adds nothing, so only the name shows.
               headView.findViewById<TextView>(R.id.mSortingCommodityName).text = "${oldData[index + 1].name}${oldData[index + 1].mulspec
                     ?: ""}"
            } else {
               headView.findViewById<TextView>(R.id.mSortingCommodityName).text = oldData[index + 1].name.toString()
            }

            updateSortingCommodityForPosition(oldData[index + 1], mCommoditySummarySortType)

            // With status.value 0 the adapter gets a new list holding only rows whose updateStatus
            // is not 1; the just-finished row drops out.
            if (status?.value == 0) {
               val newData: ArrayList<SortCommodityOrCustomerList> = ArrayList() //新的数据
               oldData.forEach { item ->
                  if (item.updateStatus == null || item.updateStatus != 1) {
                     newData.add(item)
                  }
               }
               adapter.data = newData
            }

            adapter.notifyDataSetChanged()
         } else {
            // The current item is the last row, so no next item is selected here.
            toUpdateSortingCommodityListStatus()
         }

      } catch (e: Exception) {
         // Any failure, such as a failed cast of the adapter, is only printed and leaves the list
         // as it was at that point.
         e.printStackTrace()
      }
   }


   /**
    * 判断是否全部任务已完成
    */
   private fun toAllItemsFinish(list: List<SortingCommodityCustomerList>): Boolean {
      LoggerUtils.debug(this, "toAllItemsFinish")
      // An empty list counts as finished; a null updateStatus counts as unfinished.
      var mIsFinish = true
      if (list.isNotEmpty()) {
         for (item in list) {
            val isFinish = item.updateStatus == 1
            if (!isFinish) {
               mIsFinish = false
               break
            }
         }
      }
      return mIsFinish
   }


   override fun onStop() {
      LoggerUtils.debug(this, "onStop")
      // The serial device and the weigh service binding are released every time the activity
      // stops.
      serial?.close()
      unbindService(mWeightConnection)
      super.onStop()
   }

   override fun onDestroy() {
      EventBus.getDefault().unregister(this)
      // The service is stopped only on destroy; onStop already dropped the binding.
      stopService(weighServiceIntent)

      unregisterBluetoothReceiver()
      super.onDestroy()
      mWeighServiceBinder = null
      sortingCommodityGridAdapter?.dismissWindow()
   }


   /**
    * checkTimeRange does nothing while this is null; its onNext handler replaces it with the
    * changed range.
    */
   var timeRange: SortingCommodityTimeRange? = null

   /**
    * 每30秒查询一次分拣时间区间，与本地保存的不同时在主线程提示刷新
    */
   private fun checkTimeRange() {
      LoggerUtils.debug(this, "checkTimeRange")

      if (timeRange == null) {
         return
      }

      if (checkTimeRangeThread != null) {
         checkTimeRangeThread?.dispose()
      }

      checkTimeRangeThread = Observable.create(ObservableOnSubscribe<SortingCommodityTimeRange> { emitter ->
         try {
            // Last range seen; server errors are ignored while it is non-null and thrown when it
            // is null.
            var oldTimeRange: SortingCommodityTimeRange? = timeRange
            while (!emitter.isDisposed) {
               //查询时间区间
               println("checkTimeRange--------------------")
               // Blocking request on the io thread; a null access token throws here and ends the
               // loop through tryOnError.
               val result = ApiManager.getApiService().toQueryTimeRange(AppConfig.currentAccessToken!!).execute()
               val response = result.body()
               val exception = ApiException.analyzeResponse(result, ApiCode.TO_QUERY_TIME_RANGE)
               if (exception != null) {
                  BuglyLog.d(Contants.TAG, "获取分拣时间区间异常")
                  //上一次已取得时间区间则略过本次异常，否则抛出
                  if (oldTimeRange == null) {
                     throw exception
                  }
                  BuglyLog.d(Contants.TAG, "再次获取分拣时间区间异常，略过")
               } else {
                  BuglyLog.d(Contants.TAG, "获取分拣时间区间正常")
                  val newTimeRange = response?.data as SortingCommodityTimeRange

                  // The new range is the default, so when nothing is stored yet the comparison
                  // finds no change and no dialog appears.
                  val serverTimeRangeStr = SPUtils.get(this, Contants.SERVER_TIME_RANGE, JsonEngineUtil.toJson(newTimeRange)) as String
                  val serverTimeRange = JsonEngineUtil.fromJson(serverTimeRangeStr, SortingCommodityTimeRange::class.java)
                  println("serverTimeRange  ${serverTimeRange?.toString()}")
                  println("serverTimeRange  timeRangeNew:${newTimeRange?.toString()}")

                  // A difference in the time bounds, payStatus, searchTimeType or customerType
                  // triggers a refresh.
                  val isSameTimeRange = serverTimeRange != null && serverTimeRange.beginTime == newTimeRange.beginTime
                        && serverTimeRange.endTime == newTimeRange.endTime
                  val isSamePayStatus = serverTimeRange != null && serverTimeRange.payStatus == newTimeRange.payStatus
                  val isSameSearchTimeType = serverTimeRange != null && serverTimeRange.searchTimeType == newTimeRange.searchTimeType
                  val isSameCustomerType = serverTimeRange != null && serverTimeRange.customerType == newTimeRange.customerType

                  BuglyLog.d(Contants.TAG, "区间时间是否相同：$isSameTimeRange")
                  //将本地保存的时间区间与请求回来的时间区间进行比较，不相同时通知刷新，相同时等待30秒后继续检查
                  if (!isSameTimeRange || !isSamePayStatus || !isSameSearchTimeType || !isSameCustomerType) {
                     //本地时间区间存放最后生效的时间区间
                     SPUtils.put(this, Contants.SERVER_TIME_RANGE, JsonEngineUtil.toJson(newTimeRange))
                     SPUtils.put(this, Contants.LOCAL_TIME_RANGE, JsonEngineUtil.toJson(newTimeRange))
                     // One change is emitted, then the loop returns; polling starts again only
                     // when checkTimeRange is called again.
                     emitter.onNext(newTimeRange)
                     return@ObservableOnSubscribe
                  }
               }
               // Updated even after an ignored error, so a null body here makes the next error
               // throw.
               oldTimeRange = response?.data
               LoggerUtils.debug(this, "30秒后重新检查")
               // Disposal is checked only at the top of the loop, so a disposed loop can still
               // sleep up to 30 seconds before it stops.
               Thread.sleep(30000)
            }
         } catch (e: Exception) {
            // tryOnError does not throw once the emitter is disposed; the onComplete in finally
            // has no effect after an error.
            emitter.tryOnError(e)
         } finally {
            emitter.onComplete()
         }
      }).bindUntilEvent(this, ActivityEvent.DESTROY).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<SortingCommodityTimeRange> {
         override fun accept(timeRange: SortingCommodityTimeRange?) {
            LoggerUtils.debug(this@SortingCommodityMainActivity, "checkTimeRange onNext")
            this@SortingCommodityMainActivity.timeRange = timeRange
            val count = supportFragmentManager.backStackEntryCount
            if (count > 0) {
               val str = supportFragmentManager.getBackStackEntryAt(0).name
               // Pops every entry up to and including the first back-stack entry, clearing the
               // fragment stack before the dialog is shown.
               supportFragmentManager.popBackStack(str, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            println("checkTimeRange   清空fragment:$count")

            ConfirmDialogFragment().showConfirm(supportFragmentManager, "", "管理端变更筛选条件，请刷新待分拣商品列表", "刷新", "", "checkTimeRange")
         }
      }, object : Consumer<Throwable> {
         override fun accept(throwable: Throwable) {
            LoggerUtils.debug(this@SortingCommodityMainActivity, "checkTimeRange onError")
            throwable.printStackTrace()
         }
      }, object : Action {
         override fun run() {
            LoggerUtils.debug(this@SortingCommodityMainActivity, "checkTimeRange onComplete")
         }
      }, object : Consumer<Disposable> {
         override fun accept(disposable: Disposable) {
            LoggerUtils.debug(this@SortingCommodityMainActivity, "checkTimeRange onSubscribe")
         }
      })
   }

}
