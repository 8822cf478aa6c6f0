/*
 * Retrofit declaration of the sorting endpoints, which ApiManager builds on the API root URL with
 * Jackson conversion and the RxJava2 adapter. Most methods return a Call that the caller executes
 * or enqueues; one form of the warning-setting request returns a Flowable instead. Paths are
 * relative to the base URL. The token goes in the access_token query parameter, on POSTs too,
 * while form fields carry the body. Nullable parameters are left out of the request when null,
 * which is how optional filters are switched off.
 */
package com.elnora.yfj.api

import com.elnora.yfj.model.AccessToken
import com.elnora.yfj.model.ApiData
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.CustomLabel
import com.elnora.yfj.model.CustomerType
import com.elnora.yfj.model.CustomerTypeList
import com.elnora.yfj.model.GoodsType
import com.elnora.yfj.model.Group
import com.elnora.yfj.model.GuideStatus
import com.elnora.yfj.model.LabelStyle
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.model.SortingCommodityList
import com.elnora.yfj.model.SortingCommodityStatus
import com.elnora.yfj.model.SortingCommodityTimeRange
import com.elnora.yfj.model.SortingCustomerList
import com.elnora.yfj.model.SortingWarningSetting
import com.elnora.yfj.model.UpgradeResult
import com.elnora.yfj.model.UserDetail
import io.reactivex.Flowable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The company's API. Every call but login and checkUpgrade carries the access token.
 */
interface ApiService {

    /**
     * A form-encoded POST, so the credentials travel in the body rather than in the URL.
     */
    @FormUrlEncoded
    @POST("oauth/login")
    fun login(@Field("username") username: String, @Field("password") password: String): Call<ApiResult<AccessToken>>

    @GET("user/detail")
    fun getUserDetail(@Query("access_token") accessToken: String): Call<ApiResult<UserDetail>>

    /**
     * Sent without a token; userId and userName are nullable and drop out of the query when null,
     * while every other parameter is required.
     */
    @GET("app/upgrade")
    fun checkUpgrade(@Query("osType") osType: String, @Query("osVersion") osVersion: String,
                     @Query("deviceId") deviceId: String, @Query("appType") appType: String,
                     @Query("versionCode") versionCode: Int, @Query("versionName") versionName: String,
                     @Query("userId") userId: String?, @Query("userName") userName: String?,
                     @Query("channel") channel: String): Call<ApiResult<UpgradeResult>>

    /**
     * Takes only the token; the response is parsed as SortingCommodityTimeRange.
     */
    @GET("sorting/time-range")
    fun toQueryTimeRange(@Query("access_token") accessToken: String): Call<ApiResult<SortingCommodityTimeRange>>

    /**
     * The product-side sorting list. beginTime, endTime, search and sortType are required.
     * groupId, updateStatus, goodsTypeId, payStatus, searchTimeType, customerType and stockOut are
     * optional filters that are omitted when null. The Kotlin parameter groupGoodsId goes out as
     * groupId.
     */
    @GET("sorting/products")
    fun getProductSortingList(@Query("access_token") accessToken: String,
                              @Query("beginTime") beginTime: String, @Query("endTime") endTime: String,
                              @Query("groupId") groupGoodsId: Long?, @Query("updateStatus") updateStatus: Int?,
                              @Query("goodsTypeId") goodsTypeId: Int?, @Query("search") search: String,
                              @Query("payStatus") payStatus: String?, @Query("searchTimeType") searchTimeType: String?,
                              @Query("sortType") sortType: String, @Query("customerType") customerType: String?,
                              @Query("stockOut") stockOut: String?): Call<ApiResult<List<SortingCommodityList>>>

    /**
     * Same filters as getProductSortingList except goodsTypeId; the Kotlin parameter
     * groupCustomerId also goes out under the query name groupId.
     */
    @GET("sorting/customers")
    fun getCustomerSortingList(@Query("access_token") accessToken: String,
                               @Query("beginTime") beginTime: String, @Query("endTime") endTime: String,
                               @Query("groupId") groupCustomerId: Long?, @Query("updateStatus") updateStatus: Int?,
                               @Query("search") search: String,
                               @Query("payStatus") payStatus: String?, @Query("searchTimeType") searchTimeType: String?,
                               @Query("sortType") sortType: String, @Query("customerType") customerType: String?,
                               @Query("stockOut") stockOut: String?): Call<ApiResult<List<SortingCustomerList>>>

    /** type "1": the customers of one product; "2": the products of one customer. */
    @GET("sorting/details")
    fun getProductSortingCustomerList(@Query("access_token") accessToken: String,
                                      @Query("beginTime") beginTime: String, @Query("endTime") endTime: String,
                                      @Query("productId") productId: String, @Query("customerId") customerId: String,
                                      @Query("type") type: String,
                                      @Query("payStatus") payStatus: String?, @Query("searchTimeType") searchTimeType: String?,
                                      @Query("sortType") sortType: String, @Query("groupId") groupId: Long?,
                                      @Query("goodsTypeId") goodsTypeId: Int?, @Query("customerType") customerType: String?,
                                      @Query("stockOut") stockOut: String?): Call<ApiResult<List<SortingCommodityCustomerList>>>

    /**
     * Reads the status of one sorting line. All seven parameters are non-null strings, so each one
     * is always present in the query.
     */
    @GET("sorting/status")
    fun toFreshSortingStatus(@Query("access_token") accessToken: String, @Query("productId") productId: String,
                             @Query("orderNums") orderNums: String, @Query("beginTime") beginTime: String,
                             @Query("endTime") endTime: String, @Query("isGift") isGift: String,
                             @Query("detailId") detailId: String): Call<ApiResult<SortingCommodityStatus>>

    /**
     * The token rides in the query, while the period and the items go as form fields. items is a
     * single String, so any list must be turned into text by the caller.
     */
    @FormUrlEncoded
    @POST("sorting/save")
    fun toUpdateFreshOrder(@Query("access_token") accessToken: String, @Field("beginTime") beginTime: String,
                           @Field("endTime") endTime: String, @Field("items") items: String): Call<ApiResult<Any>>

    /**
     * detailId is nullable, and a null one is left out of the form body entirely.
     */
    @FormUrlEncoded
    @POST("sorting/lock")
    fun lockGoods(@Query("access_token") accessToken: String, @Field("detailId") detailId: String?): Call<ApiResult<Any>>

    /**
     * Same form as lockGoods, posted to the unlock path.
     */
    @FormUrlEncoded
    @POST("sorting/unlock")
    fun unlockGoods(@Query("access_token") accessToken: String, @Field("detailId") detailId: String?): Call<ApiResult<Any>>

    /** list: the StockoutFilter rows to mark (stockOutStatus "1") or revert ("0"). */
    @POST("sorting/stock-out")
    fun saveMultiStockOut(@Query("access_token") accessToken: String, @Query("stockOutStatus") stockOutStatus: String,
                          @Body list: Any): Call<ApiResult<Any>>

    /**
     * Same endpoint as getSortingWarningSetting2, returned as a Flowable through the RxJava2
     * adapter; a null token is dropped from the query here.
     */
    @GET("sorting/warning")
    fun getSortingWarningSetting(@Query("access_token") accessToken: String?): Flowable<ApiResult<SortingWarningSetting>>

    /**
     * Call-based form of the same request, with a required token.
     */
    @GET("sorting/warning")
    fun getSortingWarningSetting2(@Query("access_token") accessToken: String): Call<ApiResult<SortingWarningSetting>>

    /**
     * Style half of the custom label; saveCustomLabel posts it back together with the item list.
     */
    @GET("label/style")
    fun getCustomLabelStyle(@Query("access_token") accessToken: String): Call<ApiResult<LabelStyle>>

    @GET("label/items")
    fun getCustomLabelList(@Query("access_token") accessToken: String): Call<ApiResult<List<CustomLabel>>>

    /** list: the label items as JSON; style: the URL-encoded style JSON. */
    @FormUrlEncoded
    @POST("label/save")
    fun saveCustomLabel(@Query("access_token") accessToken: String, @Field("list") list: String,
                        @Field("style") style: String): Call<ApiResult<Any>>

    /** groupType 1: goods groups; 2: customer groups. */
    @GET("group/list")
    fun getGroupList(@Query("access_token") accessToken: String, @Query("groupType") groupType: Int): Call<ApiResult<List<Group>>>

    /**
     * The list arrives wrapped in ApiData, unlike getGroupList, which returns the list directly
     * inside ApiResult.
     */
    @GET("goods-type/list")
    fun getGoodsTypeList(@Query("access_token") accessToken: String): Call<ApiResult<ApiData<List<GoodsType>>>>

    /**
     * Wrapped in ApiData like getGoodsTypeList.
     */
    @GET("customer-type/list")
    fun getCustomerTypeList(@Query("access_token") accessToken: String): Call<ApiResult<ApiData<List<CustomerType>>>>

    /** The customer levels offered in the order search; HTTP 403 without the order-search right. */
    @GET("customer-type/levels")
    fun getCustomerType(@Query("access_token") accessToken: String): Call<ApiResult<CustomerTypeList>>

    /**
     * page names the screen whose guide status is read.
     */
    @GET("guide/status")
    fun getGuideStatus(@Query("access_token") accessToken: String, @Query("page") page: String): Call<ApiResult<GuideStatus>>

    /**
     * Same path as getGuideStatus but POST, with page sent as a form field.
     */
    @FormUrlEncoded
    @POST("guide/status")
    fun saveGuideStatus(@Query("access_token") accessToken: String, @Field("page") page: String): Call<ApiResult<Any>>
}
