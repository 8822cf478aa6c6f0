/*
 * Wraps a nullable list of sorting rows, so null differs from an empty list.
 */
package com.elnora.yfj.model

class SortingCommodityCustomerItems {
    var items: List<SortingCommodityCustomerList>? = null
}
