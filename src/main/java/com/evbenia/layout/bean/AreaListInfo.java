/*
 * One area entry, with two name forms and its areanum code, all as read-only strings.
 */
package com.evbenia.layout.bean;

public class AreaListInfo {

    private String cname;
    private String ename;
    private String areanum;

    public String getCname() {
        return cname;
    }

    public String getEname() {
        return ename;
    }

    public String getAreanum() {
        return areanum;
    }
}
