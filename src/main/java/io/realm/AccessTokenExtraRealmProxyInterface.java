/*
 * Declares paired getter and setter accessors for a Realm-stored token extra record; every value
 * is a boxed type, so each field can also hold null.
 */
package io.realm;

public interface AccessTokenExtraRealmProxyInterface {
    public Boolean realmGet$enabledPassPort();
    public void realmSet$enabledPassPort(Boolean value);
    public Long realmGet$userId();
    public void realmSet$userId(Long value);
    public String realmGet$userName();
    public void realmSet$userName(String value);
    public Integer realmGet$userType();
    public void realmSet$userType(Integer value);
    public Boolean realmGet$hasMoreAccount();
    public void realmSet$hasMoreAccount(Boolean value);
}
