/*
 * Stores a Realm record whose primary key is the access token.
 */
package com.elnora.yfj.model

import com.vicpin.krealmextensions.queryFirst
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class UserConfig(
        @PrimaryKey
        var accessToken: String? = null
) : RealmObject() {
    companion object {
        fun getByAccessToken(accessToken: String): UserConfig? {
            // Runs an equality query on the key through queryFirst and returns null when no row
            // matches.
            return UserConfig().queryFirst { query -> query.equalTo("accessToken", accessToken) }
        }
    }
}
