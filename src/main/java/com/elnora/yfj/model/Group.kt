/*
 * Holds a group record read from JSON, with every field nullable so absent keys stay null.
 * toString lists all six fields in declaration order.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class Group {

    @JsonProperty("groupName")
    var groupName: String? = null
    @JsonProperty("groupType")
    var groupType: Int? = null
    @JsonProperty("createTime")
    var createTime: String? = null
    @JsonProperty("count")
    var count: Int? = null
    /**
     * Declared Long, unlike the Int ids in the other models.
     */
    @JsonProperty("id")
    var id: Long? = null
    @JsonProperty("version")
    var version: Int? = null

    override fun toString(): String {
        return "Group(groupName=$groupName, groupType=$groupType, createTime=$createTime, count=$count, id=$id, version=$version)"
    }
}
