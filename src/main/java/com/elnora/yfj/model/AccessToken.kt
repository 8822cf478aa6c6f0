/*
 * Holds a token response that Jackson maps from snake_case JSON keys and that Realm stores as a
 * row keyed by the access token string. Unknown JSON keys are skipped, and user details come along
 * as a nested AccessTokenExtra object.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Every parameter defaults to null, so Kotlin also gives a no-argument constructor, which Jackson
 * and Realm can both call.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@RealmClass
open class AccessToken constructor(

        @PrimaryKey
        @JsonProperty("access_token") var accessToken: String? = null,
        @JsonProperty("refresh_token") var refreshToken: String? = null,
        @JsonProperty("create_time") var createTime: Long? = null,
        @JsonProperty("scope") var scope: String? = null,
        @JsonProperty("nodeCode") var nodeCode: String? = null,
        @JsonProperty("extra") var extra: AccessTokenExtra? = null,
        @JsonProperty("expires_in") var expiresIn: Long? = null

): RealmObject(){
        override fun toString(): String {
                return "AccessToken(accessToken=$accessToken, refreshToken=$refreshToken, createTime=$createTime, scope=$scope, nodeCode=$nodeCode, extra=$extra, expiresIn=$expiresIn)"
        }


}
