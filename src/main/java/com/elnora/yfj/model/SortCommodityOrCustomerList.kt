/*
 * Plain mutable holder for one sorting row, with no JSON annotations; properties start null except
 * isClicked, which starts false, and the two counts, which start at zero.
 */
package com.elnora.yfj.model

class SortCommodityOrCustomerList {

    var id: String? = null

    var updateStatus: Int? = null

    var mulspec: String? = null

    var name: String? = null

    var isClicked: Boolean? = false        //是否被点击了

    var customerCode: String? = null//客户 code

    var totalCount: Int = 0            //总数

    var updatedCount: Int = 0            //已分拣的数量

    override fun toString(): String {
        return "SortCommodityOrCustomerList(id=$id, updateStatus=$updateStatus, mulspec=$mulspec, name=$name, isClicked=$isClicked, customerCode=$customerCode, totalCount=$totalCount, updatedCount=$updatedCount)"
    }

}
