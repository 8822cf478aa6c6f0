/*
 * Loads the two lists of the sorting screen and pushes them to an RxJava emitter, in product mode
 * or customer mode. The mode comes from a stored preference. Each mode makes one blocking Retrofit
 * call for the left-hand list and converts its rows into SortCommodityOrCustomerList. It emits
 * that list, then loads the right-hand detail list for the first left-hand row. Locally cached
 * multi-sorting state is merged into the detail rows before they are emitted.
 */
package com.elnora.yfj.ui.sortingmain

import android.app.Activity

import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.GoodsType
import com.elnora.yfj.model.SortCommodityOrCustomerList
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.model.SortingCommodityList
import com.elnora.yfj.model.SortingCustomerList
import com.elnora.yfj.model.SortingItemDataList
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.SPUtils
import com.tencent.bugly.crashreport.BuglyLog

import io.reactivex.ObservableEmitter

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

/**
 * Stateless singleton: every input arrives as a parameter, and the only shared state is
 * SharedPreferences and AppConfig.
 */
object SortingTypeUtil {
    /**
     * Runs both calls synchronously on the calling thread via execute(). On success it emits the
     * left list and then, only if that list is non-empty, the detail list. It never calls
     * onComplete. API errors are thrown rather than passed to onError.
     */
    @Throws(IOException::class)
    public fun getCommodityOrCustomerList(activity: Activity, subscriber: ObservableEmitter<SortingCommodityMainActivity.CallResult<Any?>>, beginTime: String, endTime: String, groupGoodsId: Long?,
                                          groupCustomerId: Long?, updateStatus: Int?, goodsTypeId: Int?, goodsTypeChilds: java.util.ArrayList<GoodsType>, customerTypeId: Int?,
                                          searchText: String, payStatus: String?, searchTimeType: String?, leftSortType: Long, rightSortType: Long, customerType: String?) {
        // The preference defaults to true, so product mode is used until customer mode has been
        // stored.
        val selectedTypeBoolean = SPUtils.get(activity, Contants.TYPE_SELECTED_SORTING, true) as Boolean

        // Both branches turn status 11 into a separate stock-out flag. For example, updateStatus
        // 11 gives stockOut "1" and sends no updateStatus, while updateStatus 1 gives stockOut
        // null and sends 1 unchanged.
        if (selectedTypeBoolean) {
            //商品模式
            println("商品模式-->" + "groupCustomerId:" + groupCustomerId + "," + "updateStatus:" + updateStatus + "," + "payStatus:" + payStatus + "," + "searchTimeType:" + searchTimeType + "," + "customerType:" + customerType + "," + "groupGoodsId:" + groupGoodsId)
            // "1"为断货
            val stockOut = if (updateStatus != null && updateStatus == 11) "1" else null
            //断货不需要再传updateStatus
            val updateStatusPlus = if (stockOut != null) null else updateStatus

            //（左边的即分拣的商品列表）
            val productSortingResponse = ApiManager.getApiService().getProductSortingList(AppConfig.get().currentAccessToken!!, beginTime, endTime, groupGoodsId, updateStatusPlus, goodsTypeId, searchText, payStatus, searchTimeType, leftSortType.toString(), customerType, stockOut).execute()
            println("商品模式-->" + "productSortingList:" + productSortingResponse.toString())
            // The body is read before the response is checked. When analyzeResponse reports an
            // error, the exception is thrown before the body is used.
            val productSortingListVoStatus = productSortingResponse.body()
            // A non-null result means the response failed; it is tagged with the product-list
            // ApiCode and rethrown to the caller after a Bugly log line.
            val productSortingListVoException = ApiException.analyzeResponse(productSortingResponse, ApiCode.GET_PRODUCT_SORTING_LIST)
            if (productSortingListVoException != null) {
                BuglyLog.d(Contants.TAG, "获取分拣商品列表异常")
                throw productSortingListVoException
            }

            // If the body or its data is null, casting null to a non-null List throws here.
            val productSortingListVo = productSortingListVoStatus?.data as List<SortingCommodityList>
            val goodsTypeChildsMap = HashMap<Int, GoodsType>()

            for (goodsType in goodsTypeChilds) {
                // A null GoodsType id throws here. With duplicate ids, the last entry wins.
                goodsTypeChildsMap[goodsType.id!!] = goodsType
            }

            // Each product row is copied into the common list item type, so both modes emit the
            // same element type. Only this mode fills mulspec.
            val sortCommodityOrCustomerListsList = ArrayList<SortCommodityOrCustomerList>()
            for (i in productSortingListVo.indices) {
                val sortCommodityOrCustomerLists = SortCommodityOrCustomerList()
                sortCommodityOrCustomerLists.id = productSortingListVo[i].productId
                sortCommodityOrCustomerLists.name = productSortingListVo[i].productName
                sortCommodityOrCustomerLists.updateStatus = productSortingListVo[i].updateStatus
                sortCommodityOrCustomerLists.isClicked = productSortingListVo[i].isClicked
                sortCommodityOrCustomerLists.mulspec = productSortingListVo[i].mulspec
                sortCommodityOrCustomerLists.totalCount = productSortingListVo[i].totalCount
                sortCommodityOrCustomerLists.updatedCount = productSortingListVo[i].updatedCount
                sortCommodityOrCustomerListsList.add(sortCommodityOrCustomerLists)
            }
            println("商品模式  list：" + sortCommodityOrCustomerListsList)
            // 商品列表
            subscriber.onNext(SortingCommodityMainActivity.CallResult(Contants.SORTING_COMMODITY_LIST, sortCommodityOrCustomerListsList))

            // With no products, no detail request is made and only one result is emitted.
            if (productSortingListVo.size > 0) {

                // The first product is treated as the current selection, and its customers fill
                // the right-hand list.
                val goodsId = productSortingListVo[0].productId

                // A null first productId throws here. This request passes "1" for the mode
                // argument, an empty customer argument, groupCustomerId and no goods type. The
                // customer branch calls the same endpoint with different arguments.
                val sortingCommodityCustomerListVoResponse = ApiManager.getApiService().getProductSortingCustomerList(AppConfig.get().currentAccessToken!!, beginTime, endTime, goodsId!!, "", "1", payStatus, searchTimeType, rightSortType.toString(), groupCustomerId, null, customerType, stockOut).execute()
                println("getList-->" + "productSortingCustomerList:" + sortingCommodityCustomerListVoResponse.toString())
                val sortingCommodityCustomerListVoStatus = sortingCommodityCustomerListVoResponse.body()
                // Checked with the same ApiCode as the customer-mode detail call, because both use
                // one endpoint.
                val sortingCommodityCustomerListVoException = ApiException.analyzeResponse(sortingCommodityCustomerListVoResponse, ApiCode.GET_PRODUCT_SORTING_CUSTOMER_LIST)
                if (sortingCommodityCustomerListVoException != null) {
                    BuglyLog.d(Contants.TAG, "获取分拣商品汇总异常")
                    throw sortingCommodityCustomerListVoException
                }

                val sortingCommodityCustomerListVo = sortingCommodityCustomerListVoStatus?.data as List<SortingCommodityCustomerList>

                println("商品模式  productSortingCustomerList：" + JsonEngineUtil.toJson(sortingCommodityCustomerListVo))

                // 获取本地缓存信息
                val currentUserId = AppConfig.get().currentUserId
                // Every detail row is merged with the preference entry keyed by row id, then user
                // id, then "MultiSorting". For example, id 42 and user 7 give the key
                // "427MultiSorting". When no entry exists, the default is the JSON of an empty
                // SortingItemDataList.
                for (data in sortingCommodityCustomerListVo) {
                    val key = data.id
                    val defaultValue = SortingItemDataList()
                    defaultValue.items = ArrayList()
                    // The stored value is a JSON string, so the default must be a serialized
                    // object, not the object itself.
                    val classDataList = SPUtils.get(activity, key.toString() + currentUserId + "MultiSorting", JsonEngineUtil.toJson(defaultValue)) as String
                    val dataList = JsonEngineUtil.fromJson(classDataList, SortingItemDataList::class.java)
                    // isMultiSorting is always overwritten from the cache. An entry that has never
                    // been stored leaves it at the default value of a fresh SortingItemDataList.
                    data.isMultiSorting = dataList.isMultiSorting
                    val count = dataList.count
                    val auxCount = dataList.auxCount
                    // count and auxCount replace the server values only when the cache holds them,
                    // so rows never sorted locally keep the server numbers.
                    if (count != null) {
                        data.count = count
                    }
                    if (auxCount != null) {
                        data.auxCount = auxCount
                    }
                }

                // 待分拣客户列表
                subscriber.onNext(SortingCommodityMainActivity.CallResult(Contants.SORTING_COMMODITY_CUSTOMER_LIST, sortingCommodityCustomerListVo))
            }
        } else {
            //客户模式
            println("客户模式-->" + "groupCustomerId:" + groupCustomerId.toString() + "," + "updateStatus:" + updateStatus.toString() + "," + "payStatus:" + payStatus + "," + "searchTimeType:" + searchTimeType + "," + "customerType:" + customerType + "," + "groupGoodsId:" + groupGoodsId)
            // "1"为断货
            val stockOut = if (updateStatus != null && updateStatus == 11) "1" else null
            //断货不需要再传updateStatus
            val updateStatusPlus = if (stockOut != null) null else updateStatus


            //分拣的客户列表（左边的）
            val getProductSortingResponse = ApiManager.getApiService().getCustomerSortingList(AppConfig.get().currentAccessToken!!, beginTime, endTime, groupCustomerId, updateStatusPlus, searchText, payStatus, searchTimeType, leftSortType.toString(), customerType, stockOut).execute()

            println("客户模式-->" + "productSortingList:" + getProductSortingResponse.toString())
            val getProductSortingVoStatus = getProductSortingResponse.body()
            // Failure handling matches product mode, with the customer-list ApiCode.
            val productSortingVoException = ApiException.analyzeResponse(getProductSortingResponse, ApiCode.GET_CUSTOMER_SORTING_LIST)
            if (productSortingVoException != null) {
                BuglyLog.d(Contants.TAG, "获取分拣客户列表异常")
                throw productSortingVoException
            }

            // A null body or null data throws on this cast, as in product mode.
            val getProductSortingVos = getProductSortingVoStatus?.data as List<SortingCustomerList>
            val items = ArrayList<SortCommodityOrCustomerList>()
            // Customer rows fill customerCode instead of mulspec. All other fields map as in
            // product mode.
            for (i in getProductSortingVos.indices) {
                val item = SortCommodityOrCustomerList()
                item.id = getProductSortingVos[i].customerId
                item.name = getProductSortingVos[i].customerName
                item.updateStatus = getProductSortingVos[i].updateStatus
                item.isClicked = getProductSortingVos[i].isClicked
                item.customerCode = getProductSortingVos[i].customerCode
                item.totalCount = getProductSortingVos[i].totalCount
                item.updatedCount = getProductSortingVos[i].updatedCount
                items.add(item)
            }
            println("客户模式-->" + "items:" + items.toString())

            // Emitted under the same tag as the product list, so the receiver gets the same key in
            // either mode.
            subscriber.onNext(SortingCommodityMainActivity.CallResult(Contants.SORTING_COMMODITY_LIST,
                    items))


            // As in product mode, the first customer becomes the selection, and nothing more is
            // fetched for an empty list.
            if (getProductSortingVos.size > 0) {
                val customerId = getProductSortingVos[0].customerId

                //customerId 调换 和 ProductId的位置
                val getProductSortingCustomerVoResponse = ApiManager.getApiService().getProductSortingCustomerList(AppConfig.get().currentAccessToken!!, beginTime, endTime, "", customerId!!, "2", payStatus, searchTimeType, rightSortType.toString(), groupGoodsId, goodsTypeId, customerType, stockOut).execute()
                val getProductSortingCustomerVoList = getProductSortingCustomerVoResponse.body()
                val getProductSortingCustomerVoException = ApiException.analyzeResponse(getProductSortingCustomerVoResponse, ApiCode.GET_PRODUCT_SORTING_CUSTOMER_LIST)
                if (getProductSortingCustomerVoException != null) {
                    BuglyLog.d(Contants.TAG, "获取分拣商品汇总异常")
                    throw getProductSortingCustomerVoException
                }

                val getProductSortingCustomerVos = getProductSortingCustomerVoList?.data as List<SortingCommodityCustomerList>

                println("客户模式-->" + "productSortingCustomerList:" + getProductSortingCustomerVos.toString())


                //客户模式，待分拣的商品列表（右边的）
                // 获取本地缓存信息
                val currentUserId = AppConfig.get().currentUserId
                // Uses the same cache merge and key scheme as product mode, keyed by each detail
                // row's own id.
                for (data in getProductSortingCustomerVos) {
                    val key = data.id
                    val defaultValue = SortingItemDataList()
                    defaultValue.items = ArrayList()
                    val classDataList = SPUtils.get(activity, key.toString() + currentUserId + "MultiSorting", JsonEngineUtil.toJson(defaultValue)) as String
                    val dataList = JsonEngineUtil.fromJson(classDataList, SortingItemDataList::class.java)
                    data.isMultiSorting = dataList.isMultiSorting
                    val count = dataList.count
                    val auxCount = dataList.auxCount
                    if (count != null) {
                        data.count = count
                    }
                    if (auxCount != null) {
                        data.auxCount = auxCount
                    }
                }
                println("客户模式-->" + "onNext:")
                // Second and final emission of customer mode, under the detail-list tag.
                subscriber.onNext(SortingCommodityMainActivity.CallResult(Contants.SORTING_COMMODITY_CUSTOMER_LIST, getProductSortingCustomerVos))
            }
        }
    }
}
