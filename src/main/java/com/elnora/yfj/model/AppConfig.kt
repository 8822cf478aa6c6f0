/*
 * Keeps app-wide settings in a single Realm row whose key defaults to 1. The row records the
 * current access token, the current user and whether the weigh tip shows. The companion reads that
 * row through get, and currentUser looks up the UserDetail whose id matches the row's
 * currentUserId.
 */
package com.elnora.yfj.model

import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class AppConfig constructor(
        @PrimaryKey
        var appId: Long = 1,
        var currentAccessToken: String? = null,
        var currentUserId: Int? = null,
        var showWeighTip: Boolean = true
) : RealmObject() {

        companion object {
                fun get(): AppConfig {
                        val appConfig = AppConfig()
                        // When no row is stored yet, this returns a fresh unsaved default, so
                        // callers see a null token and showWeighTip true.
                        return appConfig.queryFirst() ?: appConfig
                }

                val currentAccessToken: String?
                        get() {
                                val appConfig = get()
                                return appConfig.currentAccessToken
                        }

                val currentUser: UserDetail?
                        get() {
                                val appConfig = get()
                                return UserDetail().queryFirst {
                                        it.equalTo("id", appConfig.currentUserId)
                                }
                        }
                /**
                 * Nulls both the token and the user id and then saves, so currentAccessToken reads
                 * null afterward.
                 */
                fun clearCurrentAccessToken(){
                        val appConfig = get()
                        appConfig.currentAccessToken = null
                        appConfig.currentUserId = null
                        appConfig.save()
                }
        }

        override fun toString(): String {
                return "AppConfig(appId=${appId}, currentAccessToken=${currentAccessToken})"
        }


}
