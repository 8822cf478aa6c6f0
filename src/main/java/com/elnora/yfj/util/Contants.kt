/*
 * Groups shared constants: string keys and tag names, plus small integer codes for line spacing,
 * device type, label size and font size. The fields are plain vals with no logic, and PRINT_UUID
 * and WEIGH_UUID hold the identical string.
 */
package com.elnora.yfj.util

object Contants {

    val BLUETOOTH_SET_ACTIVITY_TAG = "BlueToothSetActivity"
    val SORTING_COMMODITY_GRID_ADAPTER_TAG = "SortingCommodityGridAdapter"
    val BLUE_SET_VIEW = "BlueSetView"
    val SORTING_COMMODITY_RV_ADAPTER_TAG = "SortingCommodityRVAdapter"
    val TAG = "SortingCommodityMainActivity"
    val SORTING_COMMODITY_TIME_RANGE = "SortingCommodityTimeRange"
    val SORTING_COMMODITY_LIST = "SortingCommodityList"
    val SORTING_COMMODITY_CUSTOMER_LIST = "SortingCommodityCustomerList"
    val WEIGHT_CONNECTED_DEVICE_ADDRESS = "weightConnectedDeviceAddress"
    val PRINT_CONNECTED_DEVICE_ADDRESS = "printConnectedDeviceAddress"
    val PRINT_BLUETHOOTH_CONNECTED = "printBluethoothConnected"
    val TYPE_SELECTED_SORTING = "typeSelectedSorting"
    val TYPE_GROUP_GOODS = "GroupGoods"
    val TYPE_GROUP_CUSTOMER = "GroupCustomer"
    val SETTING_GUIDE = "settingGuide"
    val IS_NINE_ITEM = "isNineItem"
    val LINE_SPACE = "lineSpace"
    /**
     * Line spacing codes run 0 to 2 from small to large, so a stored spacing choice is one of
     * these three numbers.
     */
    val SPACE_SMALL = 0
    val SPACE_NORMAL = 1
    val SPACE_LARGE = 2
    val PRINT_UUID = "00001101-0000-1000-8000-00805F9B34FB"
    val WEIGH_UUID = "00001101-0000-1000-8000-00805F9B34FB"
    val LOCAL_TIME_RANGE = "local_time_range"
    val SERVER_TIME_RANGE = "server_time_range"
    val CUSTOMER_TYPE = "customer_type"
    val STOCK_OUT_TIP = "stockOutTip"
    val UNSTOCK_OUT_TIP = "unstockOutTip"

    /**
     * Device type codes start at 1, so a 0 read from storage matches none of the three.
     */
    val WEIGHT_TYPE = 1
    val PRINT_TYPE = 2
    val UNKNOW_TYPE = 3

    /**
     * Label size codes run 0 to 3 in the order the four MM_ names are declared.
     */
    val MM_40_30 = 0
    val MM_50_30 = 1
    val MM_50_40 = 2
    val MM_50_70 = 3

    val FONT_SIZE = "labelTextSize"
    /**
     * FONT_L is 0 and FONT_M is 1, so these codes do not follow font size order; compare against
     * the named values rather than by magnitude.
     */
    val FONT_L = 0
    val FONT_M = 1
    val FONT_XL = 2
    val FONT_XXL = 3

}
