/*
 * Declares one Realm accessor pair holding an access token string.
 */
package io.realm;

public interface UserConfigRealmProxyInterface {
    public String realmGet$accessToken();
    public void realmSet$accessToken(String value);
}
