/*
 * Realm stores one device record per Bluetooth address, with a type string that TYPE_WEIGH or
 * TYPE_PRINT names, and Jackson ignores unknown JSON keys when it reads one.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@JsonIgnoreProperties(ignoreUnknown = true)
@RealmClass
open class BluetoothDeviceRecord(
        @PrimaryKey open var address: String? = null,
        open var name: String? = null,
        open var type: String? = null
)
    : RealmObject() {

    companion object {
        const val TYPE_WEIGH = "WEIGH"
        const val TYPE_PRINT = "PRINT"
    }

    override fun toString(): String {
        return "BluetoothDeviceRecord(address=$address, name=$name, type=$type)"
    }
}
