/*
 * Declares Realm accessor pairs for a stored access token, with strings for the token, refresh
 * token, node code and scope, and longs for create time and expiry.
 */
package io.realm;

import com.elnora.yfj.model.AccessTokenExtra;

public interface AccessTokenRealmProxyInterface {
    public String realmGet$accessToken();
    public void realmSet$accessToken(String value);
    public String realmGet$refreshToken();
    public void realmSet$refreshToken(String value);
    public Long realmGet$createTime();
    public void realmSet$createTime(Long value);
    public String realmGet$nodeCode();
    public void realmSet$nodeCode(String value);
    public Long realmGet$expiresIn();
    public void realmSet$expiresIn(Long value);
    public String realmGet$scope();
    public void realmSet$scope(String value);
    /**
     * The extra field links to a separate AccessTokenExtra object rather than copying its values,
     * and null means no linked record.
     */
    public AccessTokenExtra realmGet$extra();
    public void realmSet$extra(AccessTokenExtra value);
}
