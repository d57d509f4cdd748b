/*
 * A read-only pair of strings; either one stays null when the reply lacks it.
 */
package com.evbenia.layout.bean;

// The reply to buildOrder: for a web pay method, the page to open and its optional Referer.
public class BuildOrderInfo {

    private String payUrl;
    private String head;

    public String getPayUrl() {
        return payUrl;
    }

    public String getHead() {
        return head;
    }
}
