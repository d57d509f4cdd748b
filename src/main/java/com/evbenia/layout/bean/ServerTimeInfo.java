package com.evbenia.layout.bean;

public class ServerTimeInfo {

    private String nowTime;
    private int verifyLoginPhoneStatus;

    public String getNowTime() {
        return nowTime;
    }

    public int getVerifyLoginPhoneStatus() {
        return verifyLoginPhoneStatus;
    }
}
