/*
 * Server time and account-page config from one reply, all read-only; nowTime is text and
 * verifyLoginPhoneStatus is an int.
 */
package com.evbenia.layout.bean;

public class ServerTimeInfo {

    private String nowTime;
    /**
     * An int, unlike the string visibility flags below, so compare it as a number.
     */
    private int verifyLoginPhoneStatus;
    // The account page's config (UserSession.getConfig()): the service contact, and "1"/"0" to show
    // or hide the coin and voucher rows.
    private String customerServiceForUser;
    private String coinVisibility;
    private String voucherVisibility;

    public String getNowTime() {
        return nowTime;
    }

    public int getVerifyLoginPhoneStatus() {
        return verifyLoginPhoneStatus;
    }

    public String getCustomerServiceForUser() {
        return customerServiceForUser;
    }

    public String getCoinVisibility() {
        return coinVisibility;
    }

    public String getVoucherVisibility() {
        return voucherVisibility;
    }
}
