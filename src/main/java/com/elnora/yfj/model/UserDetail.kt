/*
 * Holds a user's profile as a Realm-persisted record that Jackson fills from JSON. Most properties
 * carry a field-level JsonProperty naming their JSON key, and the class-level annotation makes
 * Jackson skip JSON keys that no property claims. Every constructor parameter has a default, so
 * Kotlin also emits the no-argument constructor that Realm and Jackson can use. The id field is
 * the Realm primary key, so records with the same id refer to one stored row.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * 用户信息
 */
@RealmClass
@JsonIgnoreProperties(ignoreUnknown = true) // 忽略不确定的字段
open class UserDetail(

        @field:JsonProperty("displayName")
        var displayName: String? = null,
        @field:JsonProperty("acountType")
        var acountType: Int? = null,
        @field:JsonProperty("companyDepartmentName")
        var companyDepartmentName: String? = null,
        @field:JsonProperty("pinYin")
        var pinYin: String? = null,
        @field:JsonProperty("isEnabledFreshBusinessEdition")
        var isEnabledFreshBusinessEdition: Boolean? = null,
        @field:JsonProperty("companyDepartmentId")
        var companyDepartmentId: Int? = null,
        @field:JsonProperty("hasFreshBusinessEditionRight")
        var hasFreshBusinessEditionRight: Boolean? = null,
        @PrimaryKey
        @field:JsonProperty("id")
        var id: Int? = null,
        @field:JsonProperty("statusAvailable")
        var statusAvailable: Boolean? = null,
        @field:JsonProperty("email")
        var email: String? = null,
        @field:JsonProperty("qq")
        var qq: String? = null,
        @field:JsonProperty("serviceInstanceTypeCode")
        var serviceInstanceTypeCode: String? = null,
        @field:JsonProperty("nickName")
        var nickName: String? = null,
        @field:JsonProperty("mobile")
        var mobile: String? = null,
        @field:JsonProperty("userName")
        var userName: String? = null,
        @field:JsonProperty("realName")
        var realName: String? = null,
        @field:JsonProperty("phone")
        var phone: String? = null,
        @field:JsonProperty("isCareArea")
        var isCareArea: String? = null,
        @field:JsonProperty("dateLimit")
        var dateLimit: Int? = null,
        @field:JsonProperty("position")
        var position: String? = null,
        var adminMobile: String? = null,
        var productQuantityFractionalDigits: Int? = null
) : RealmObject() {

    // Builds a one-line description naming all twenty-two constructor properties in their
    // declaration order. Nulls print as the text null, so an empty object shows each field as
    // name=null.
    override fun toString(): String {
        // A property added to or removed from the constructor has to be added to or removed from
        // this template by hand to keep the output complete.
        return "UserDetail(displayName=$displayName, acountType=$acountType, companyDepartmentName=$companyDepartmentName, pinYin=$pinYin, isEnabledFreshBusinessEdition=$isEnabledFreshBusinessEdition, companyDepartmentId=$companyDepartmentId, hasFreshBusinessEditionRight=$hasFreshBusinessEditionRight, id=$id, statusAvailable=$statusAvailable, email=$email, qq=$qq, serviceInstanceTypeCode=$serviceInstanceTypeCode, nickName=$nickName, mobile=$mobile, userName=$userName, realName=$realName, phone=$phone, isCareArea=$isCareArea, dateLimit=$dateLimit, position=$position, adminMobile=$adminMobile, productQuantityFractionalDigits=$productQuantityFractionalDigits)"
    }

}
