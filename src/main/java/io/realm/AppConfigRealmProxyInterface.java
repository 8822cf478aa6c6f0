/*
 * Declares Realm accessor pairs for app-wide settings.
 */
package io.realm;

public interface AppConfigRealmProxyInterface {
    /**
     * appId and showWeighTip use primitive types, so unlike the boxed fields they can never be
     * null.
     */
    public long realmGet$appId();
    public void realmSet$appId(long value);
    public String realmGet$currentAccessToken();
    public void realmSet$currentAccessToken(String value);
    public Integer realmGet$currentUserId();
    public void realmSet$currentUserId(Integer value);
    public boolean realmGet$showWeighTip();
    public void realmSet$showWeighTip(boolean value);
}
