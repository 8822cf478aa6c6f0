/*
 * Declares Realm accessor pairs for a stored input record: a boxed Long id, a string type and
 * content, and a Date update time.
 */
package io.realm;

import java.util.Date;

public interface InputRecordRealmProxyInterface {
    public Long realmGet$id();
    public void realmSet$id(Long value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$content();
    public void realmSet$content(String value);
    public Date realmGet$updateTime();
    public void realmSet$updateTime(Date value);
}
