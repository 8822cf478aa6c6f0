/*
 * Carries the user details sent under a token's extra key. Jackson fills it from JSON and ignores
 * unknown keys. Realm stores it as its own object keyed by userId, so no two stored extras can
 * share a userId.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@JsonIgnoreProperties(ignoreUnknown = true)
@RealmClass
open class AccessTokenExtra constructor(
        @JsonProperty("enabledPassPort") var enabledPassPort: Boolean? = null,
        @JsonProperty("hasMoreAccount") var hasMoreAccount: Boolean? = null,
        @JsonProperty("userType") var userType: Int? = null,
        @JsonProperty("userName") var userName: String? = null,
        @PrimaryKey
        @JsonProperty("userId") var userId: Long? = null

): RealmObject() {
        /**
         * Prints under the name Extra, not the class name.
         */
        override fun toString(): String {
                return "Extra(enabledPassPort=$enabledPassPort, hasMoreAccount=$hasMoreAccount, userType=$userType, userName=$userName, userId=$userId)"
        }
}
