/*
 * Declares Realm getter and setter pairs for a user profile record, each field read through
 * realmGet$ and written through realmSet$ under the same name. Every field is a boxed type or a
 * String, so any of them may be null.
 */
package io.realm;

public interface UserDetailRealmProxyInterface {
    public Integer realmGet$id();
    public void realmSet$id(Integer value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public String realmGet$userName();
    public void realmSet$userName(String value);
    public String realmGet$realName();
    public void realmSet$realName(String value);
    public String realmGet$nickName();
    public void realmSet$nickName(String value);
    public String realmGet$mobile();
    public void realmSet$mobile(String value);
    public String realmGet$position();
    public void realmSet$position(String value);
    public String realmGet$qq();
    public void realmSet$qq(String value);
    /**
     * This Boolean and those below are boxed, so each has three states: true, false or null.
     */
    public Boolean realmGet$isEnabledFreshBusinessEdition();
    public void realmSet$isEnabledFreshBusinessEdition(Boolean value);
    public String realmGet$pinYin();
    public void realmSet$pinYin(String value);
    public Integer realmGet$dateLimit();
    public void realmSet$dateLimit(Integer value);
    public Integer realmGet$acountType();
    public void realmSet$acountType(Integer value);
    /**
     * isCareArea is typed as String, not Boolean, so callers read and write text here.
     */
    public String realmGet$isCareArea();
    public void realmSet$isCareArea(String value);
    /**
     * The department id and name are two separate plain fields rather than a link to another Realm
     * object, so they stay in step only if whoever sets one also sets the other.
     */
    public Integer realmGet$companyDepartmentId();
    public void realmSet$companyDepartmentId(Integer value);
    public String realmGet$companyDepartmentName();
    public void realmSet$companyDepartmentName(String value);
    public String realmGet$adminMobile();
    public void realmSet$adminMobile(String value);
    public String realmGet$serviceInstanceTypeCode();
    public void realmSet$serviceInstanceTypeCode(String value);
    public Boolean realmGet$hasFreshBusinessEditionRight();
    public void realmSet$hasFreshBusinessEditionRight(Boolean value);
    public Boolean realmGet$statusAvailable();
    public void realmSet$statusAvailable(Boolean value);
    /**
     * This is an Integer, so null stays distinct from zero.
     */
    public Integer realmGet$productQuantityFractionalDigits();
    public void realmSet$productQuantityFractionalDigits(Integer value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
}
