/*
 * Runs a sorting screen. On background threads it asks the server whether the main-page guide has
 * been seen, shows a guide image and records it as seen when it has not, and polls the sorting
 * warning setting once a minute. Blocking API calls run on Schedulers.io() and their results are
 * handled on the main thread, bound to the activity lifecycle. The filter selection (groupGoods,
 * groupCustomer, status, currentGoodsType, goodsTypeChilds, customerType) and groupType are shared
 * state that initSearchInfo resets and onStart writes back into the buttons.
 */
package com.elnora.yfj.ui.sortingmain

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.facebook.drawee.view.SimpleDraweeView
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.CustomerType
import com.elnora.yfj.model.GoodsType
import com.elnora.yfj.model.Group
import com.elnora.yfj.model.GuideStatus
import com.elnora.yfj.model.SortingWarningSetting
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.UIUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SortingCommodityMainActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener,
        NumberKeyboardDialogFragment.EditorListener, NumberKeyboardDialogFragment.NumberKeyboardListener,
        OnInstallApkListener {

    /**
     * Latest setting from readSortingWarningTiming. It stays null until a response with code 200
     * arrives, and a later poll with any other code leaves the last good value in place.
     */
    var mSortingWarningSetting: SortingWarningSetting? = null

    /**
     * Both sort keys start at 0 and are passed unchanged to initSortingCommodityView on every
     * search.
     */
    private var mCommoditySortType: Long = 0
    private var mCommoditySummarySortType: Long = 0

    /**
     * label打印蓝牙是否连接
     */
    var printConnect: Boolean = false

    /**
     * Passed to bindService in onStart together with mWeightConnection.
     */
    private var weighServiceIntent: Intent? = null

    /**
     * readSortingWarningTiming disposes the old handle before storing a new one, so repeated
     * onStart calls leave only one minute poll running.
     */
    var timeThread: Disposable? = null

    var weightConnect: Boolean = false

    private var mWeightConnection = WeightConnection()

    var groupGoods = Group()
    var groupCustomer = Group()
    /**
     * initSearchInfo replaces these three objects with fresh instances rather than editing them.
     */
    var status = Status()

    var currentGoodsType = GoodsType()

    /**
     * initSearchInfo sets only name and leaves value null.
     */
    class Status {
        var value: Int? = null
        var name: String? = null
    }

    private var mPrintBluetoothReceiver: BroadcastReceiver? = null

    /**
     * Listens for adapter state changes, ACL connect and disconnect, and bond state changes.
     * mPrintBluetoothReceiver must already be assigned, because it is registered exactly as it is.
     */
    private fun registerBluetoothReceiver() {
        System.out.println("PrintBluetoothReceiver  注册")
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)

        registerReceiver(mPrintBluetoothReceiver, intentFilter)
    }

    private fun unregisterBluetoothReceiver() {
        // unregisterReceiver throws if this receiver was never registered, so this call must
        // follow registerBluetoothReceiver.
        unregisterReceiver(mPrintBluetoothReceiver!!)
    }

    /**
     * Runs one blocking request on an io thread and emits at most one GuideStatus. That value
     * drives the guide display on the main thread.
     */
    private fun initGuidePage() {
        //查询是否看过引导页
        Observable.create(ObservableOnSubscribe<GuideStatus> { subscriber ->
            try {
                val accessToken = AppConfig.getCurrentAccessToken()
                // Without an access token nothing is emitted and the stream only completes, so no
                // guide appears.
                if (accessToken != null) {
                    val response = ApiManager.getApiService()
                            .getGuideStatus(accessToken, this@SortingCommodityMainActivity.resources.getString(R.string.main_page)).execute()
                    var s = "execute:" + response
                    println(s)
                    s = "execute=" + JsonEngineUtil.toJson(response)
                    println(s)
                    s = "body=" + response.body()
                    println(s)
                    // A failed response becomes an exception. It is thrown into the catch below
                    // and delivered with tryOnError.
                    val exception = ApiException.analyzeResponse(response, ApiCode.GET_GUIDE_STATUS)
                    if (exception != null) {
                        throw exception
                    }
                    val result = response.body()
                    val guideStatus = result?.data as GuideStatus
                    subscriber.onNext(guideStatus)
                }
            } catch (e: Exception) {
                subscriber.tryOnError(e)
            } finally {
                // After tryOnError the emitter is already terminated, so this completion only has
                // effect on the success or no-token paths.
                subscriber.onComplete()
            }
        })
                .compose(this@SortingCommodityMainActivity.bindToLifecycle<GuideStatus>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<GuideStatus> { result ->
                    val readStatus = result!!.readStatus
                    // Only an unread guide is shown, and only then is the read state saved.
                    if (!readStatus) {
                        val uri = Uri.parse("res://com.elnora.yfj/2131165284")
                        findViewById<SimpleDraweeView>(R.id.simpleDraweeView).setImageURI(uri.toString())
                        findViewById<SimpleDraweeView>(R.id.simpleDraweeView).visibility = View.VISIBLE
                        //保存引导状态
                        saveGuideState()
                    }
                }, Consumer<Throwable> { error ->
                    error.printStackTrace()
                    // Request and parse failures are reported to the user through
                    // UIUtils.handleError on the main thread.
                    UIUtils.handleError(this@SortingCommodityMainActivity, error)
                }, Action {
                    System.out.println("Action:")
                }, Consumer<Disposable> {
                    System.out.println("Consumer:")
                })
    }

    /**
     * @Description 保存引导状态  , 只记录引导状态 不弹对话框
     */
    private fun saveGuideState() {
        // The callable's last expression is an if without else, so it yields Unit. The consumer
        // below just prints that value, and failures are only printed, never shown to the user.
        Observable.fromCallable {

            val accessToken = AppConfig.getCurrentAccessToken()
            if (accessToken != null) {
                val response = ApiManager.getApiService()
                        .saveGuideStatus(accessToken, this@SortingCommodityMainActivity.resources.getString(R.string.main_page)).execute()
                var s = "execute:" + response
                println(s)
                s = "execute=" + JsonEngineUtil.toJson(response)
                println(s)
                s = "body=" + response.body()
                println(s)
                val exception = ApiException.analyzeResponse(response, ApiCode.GET_GUIDE_STATUS)
                if (exception != null) {
                    throw exception
                }
                System.out.println("保存引导状态成功:")
            }

        }
                .compose(bindToLifecycle<Any>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any> { result ->
                    val s = "Consumer:$result"
                    System.out.println(s)
                }, Consumer<Throwable> { error -> error.printStackTrace() },
                        Action { },
                        Consumer<Disposable> { })
    }

    private fun initSearchInfo() {

        // When groupType is 1, the search and the first group button work on goods and the second
        // button on customers. Any other value swaps them.
        if (groupType == 1) {
            findViewById<EditText>(R.id.searchEditText).hint = "请输入商品名称"
        } else {
            findViewById<EditText>(R.id.searchEditText).hint = "请输入客户名称"
        }
        findViewById<EditText>(R.id.searchEditText).setText("")


        groupGoods = Group()
        println("ThreadMode  initSearchInfo:" + groupType)
        groupGoods.groupName = if (groupType == 1) "全部商品" else "全部客户"

        groupCustomer = Group()
        groupCustomer.groupName = if (groupType == 1) "全部客户" else "全部商品"
        findViewById<TextView>(R.id.groupButton).text = groupGoods.groupName
        findViewById<TextView>(R.id.customerButton).text = groupCustomer.groupName

        status = Status()
        status.name = "全部状态"
        findViewById<TextView>(R.id.statusButton).text = status.name
        currentGoodsType = GoodsType()
        // A new empty list clears any subcategories picked for an earlier type filter.
        goodsTypeChilds = ArrayList<GoodsType>()
        currentGoodsType.name = "全部分类"
        findViewById<TextView>(R.id.typeButton).text = currentGoodsType.name

        customerType = CustomerType()
        customerType.name = "全部级别"
    }

    /**
     * The cursor and keyboard are hidden first. The list is then reloaded with the current sort
     * keys, which also pick up the search text.
     */
    private fun hideSoftInputAndSearch() {
        //隐藏软键盘 并 搜索
        findViewById<EditText>(R.id.searchEditText).isCursorVisible = false
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.searchEditText).windowToken, 0)
        initSortingCommodityView(mCommoditySortType, mCommoditySummarySortType)


    }


    var goodsTypeChilds = ArrayList<GoodsType>()
    var customerType = CustomerType()
    /**
     * 递归选出 [goodsType] 的所有下级分类，放入 [pickContainer]
     */
    fun pickGoodsTypes(pickContainer: MutableList<GoodsType>, list: List<GoodsType>, goodsType: GoodsType) {

        // Example: with A(id 1), B(parent 1, id 2), C(parent 2, id 3) and D(parent 1, id 4),
        // picking for A adds B and D, then recurses into B to add C, giving [B, D, C]. The given
        // type itself is never added, and parent links must not form a cycle or the recursion
        // never ends.
        val childGoodsTypes = list.filter { it.parentTypeId == goodsType.id }
        if (!childGoodsTypes.isEmpty()) {

            pickContainer.addAll(childGoodsTypes)
            for (childGoodsType in childGoodsTypes) {
                pickGoodsTypes(pickContainer, list, childGoodsType)
            }
        }

    }

    /**
     * Read by initSearchInfo to choose between goods-first and customer-first labels. It starts at
     * 1.
     */
    private var groupType = 1

    private fun readSortingWarningTiming() {
        LoggerUtils.debug(this, "readSortingWarningTiming")

        timeThread?.dispose()
        // An initial delay of 0 makes the first request run immediately, then every 60 seconds.
        // The stream is bound until DESTROY, not STOP, so it keeps polling while the activity is
        // stopped until the next onStart replaces it.
        timeThread = Flowable.interval(0, 60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { ApiManager.getApiService().getSortingWarningSetting(AppConfig.getCurrentAccessToken()) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(Consumer<ApiResult<SortingWarningSetting>> { result ->

                    val code = result.code
                    // Only code 200 updates the setting. Any error from a request terminates the
                    // Flowable, which stops polling until this method runs again.
                    if (code != null && code == 200) {
                        mSortingWarningSetting = result.data
                        println("setting   " + mSortingWarningSetting)
                    }
                }, Consumer<Throwable> { e -> e.printStackTrace() })
    }

    /**
     * Each start restarts the weighing reads, the state check and the warning poll, binds the
     * weigh service, and writes the current group names back into the two buttons.
     */
    override fun onStart() {
        super.onStart()

        LoggerUtils.debug(this, "onStart")

        readWeighDataTiming()
        readDataFromUsb()

        checkWeighStateAndUpdateViewTiming()

        readSortingWarningTiming()

        bindService(weighServiceIntent, mWeightConnection, Context.BIND_AUTO_CREATE)

        println("ThreadMode  onStart  groupGoods:" + groupGoods.toString())
        println("ThreadMode  onStart  groupCustomer:" + groupCustomer.toString())
        findViewById<TextView>(R.id.groupButton).text = groupGoods.groupName
        findViewById<TextView>(R.id.customerButton).text = groupCustomer.groupName

    }
}
