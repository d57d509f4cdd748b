/*
 * Holds one user, both as parsed from the server and as saved on the device; AccountRemover stores
 * whole UserInfo objects as JSON. Fields that come from the server have getters only, while the
 * saved-account fields and profile edits have setters. The nested PTBInfo, ZSBInfo, VerifiedData
 * and AppUrl are Serializable too, so the whole object can be serialized. The copy constructor
 * duplicates the top level but shares those nested objects.
 */
package com.evbenia.layout.bean;

import java.io.Serializable;

// The signed-in user as the server sends it, plus what the SDK keeps with a saved account
// (account, password, countryCode, loginType, lastLoginTime, loginSelect).
public class UserInfo implements Serializable {

    private String userName;
    private String token;
    private String accessToken;
    private String refreshToken;
    private String account;
    /**
     * Saved together with the rest of the object whenever AccountRemover persists its list.
     */
    private String password;
    private String countryCode;
    /**
     * An int that defaults to 0. AccountRemover.remove matches on this together with account,
     * while addAccount matches on account alone.
     */
    private int loginType;
    /**
     * Has a setter but no getter, so its value leaves the object only through serialization, such
     * as AccountRemover's save.
     */
    private String lastLoginTime;
    private boolean loginSelect;
    private String bindingPhone;
    private String bindEmail;
    private String nikeName;
    private String birthday;
    private String avatarPicture;
    private String customerServiceUrl;
    /**
     * hasGift, hasActivity and hasMessage are strings, not booleans, so compare their text.
     */
    private String hasGift;
    private String hasActivity;
    private String hasMessage;
    private String offlineRewardUrl;
    /**
     * The field names PTB and ZSB are capitalised, so a name-based JSON mapper such as Gson
     * expects the keys spelled the same way.
     */
    private PTBInfo PTB;
    private ZSBInfo ZSB;
    private VerifiedData verifiedData;
    private AppUrl appUrl;

    /**
     * Gson, as AccountRemover uses it, builds instances through this no-argument constructor.
     */
    public UserInfo() {
    }

    /**
     * Sets only userName and token; every other field is null, 0 or false.
     */
    public UserInfo(String userName, String token) {
        this.userName = userName;
        this.token = token;
    }

    // A copy of every field; the flag is always false.
    public UserInfo(UserInfo src, boolean flag) {
        // Copies references: the strings are immutable, but PTB, ZSB, verifiedData and appUrl are
        // shared with src rather than duplicated. The flag is not read, and a null src throws
        // NullPointerException here.
        this.userName = src.userName;
        this.token = src.token;
        this.accessToken = src.accessToken;
        this.refreshToken = src.refreshToken;
        this.account = src.account;
        this.password = src.password;
        this.countryCode = src.countryCode;
        this.loginType = src.loginType;
        this.lastLoginTime = src.lastLoginTime;
        this.loginSelect = src.loginSelect;
        this.bindingPhone = src.bindingPhone;
        this.bindEmail = src.bindEmail;
        this.nikeName = src.nikeName;
        this.birthday = src.birthday;
        this.avatarPicture = src.avatarPicture;
        this.customerServiceUrl = src.customerServiceUrl;
        this.hasGift = src.hasGift;
        this.hasActivity = src.hasActivity;
        this.hasMessage = src.hasMessage;
        this.offlineRewardUrl = src.offlineRewardUrl;
        this.PTB = src.PTB;
        this.ZSB = src.ZSB;
        this.verifiedData = src.verifiedData;
        this.appUrl = src.appUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getLoginType() {
        return loginType;
    }

    public boolean isLoginSelect() {
        return loginSelect;
    }

    public String getBindingPhone() {
        return bindingPhone;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public String getNikeName() {
        return nikeName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAvatarPicture() {
        return avatarPicture;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public String getHasGift() {
        return hasGift;
    }

    public String getHasActivity() {
        return hasActivity;
    }

    public String getHasMessage() {
        return hasMessage;
    }

    public String getOfflineRewardUrl() {
        return offlineRewardUrl;
    }

    public PTBInfo getPTB() {
        return PTB;
    }

    public ZSBInfo getZSB() {
        return ZSB;
    }

    public VerifiedData getVerifiedData() {
        return verifiedData;
    }

    public AppUrl getAppUrl() {
        return appUrl;
    }

    /**
     * setToken, setAccessToken and setRefreshToken change the tokens in place, so every holder of
     * this object sees the new values.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Changing account also changes which saved entry AccountRemover.addAccount replaces when this
     * object is added.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLoginSelect(boolean loginSelect) {
        this.loginSelect = loginSelect;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAvatarPicture(String avatarPicture) {
        this.avatarPicture = avatarPicture;
    }

    /**
     * PTBInfo and ZSBInfo have no setters; PreOrderCoinInfo holds the same values in a settable
     * form.
     */
    public static class PTBInfo implements Serializable {

        private double PTBNum;
        private String PTBState;

        public double getPTBNum() {
            return PTBNum;
        }

        public String getPTBState() {
            return PTBState;
        }
    }

    public static class ZSBInfo implements Serializable {

        private double ZSBNum;
        private String ZSBState;

        public double getZSBNum() {
            return ZSBNum;
        }

        public String getZSBState() {
            return ZSBState;
        }
    }

    /**
     * Read-only: the real name and identity card number as parsed.
     */
    public static class VerifiedData implements Serializable {

        private String realName;
        private String identityCard;

        public String getRealName() {
            return realName;
        }

        public String getIdentityCard() {
            return identityCard;
        }
    }

    // Download links of the platform app.
    public static class AppUrl implements Serializable {

        /**
         * Only the Android link is kept.
         */
        private String android;

        public String getAndroid() {
            return android;
        }
    }
}
