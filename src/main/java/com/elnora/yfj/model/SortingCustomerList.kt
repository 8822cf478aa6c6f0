/*
 * Holds one customer row for sorting, read from JSON by Jackson. Every field has a default, so a
 * missing key leaves null, false or zero instead of failing.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped, so extra server fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SortingCustomerList(
    @JsonProperty("customerId")
    val customerId: String? = null,
    @JsonProperty("updateStatus")
    var updateStatus: Int? = null,
    @JsonProperty("customerCode")
    val customerCode: String? = null,
    @JsonProperty("customerName")
    var customerName: String? = null,
    var isClicked: Boolean? = false,

    @JsonProperty("totalCount")
    var totalCount: Int = 0,

    @JsonProperty("updatedCount")
    var updatedCount: Int = 0)
