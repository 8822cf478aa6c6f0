/*
 * Declares Realm getter and setter pairs for a Bluetooth device record, keeping its address, name
 * and type as strings.
 */
package io.realm;

public interface BluetoothDeviceRecordRealmProxyInterface {
    public String realmGet$address();
    public void realmSet$address(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
}
