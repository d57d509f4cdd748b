/*
 * Holds one topContent string from a reply, with no setter.
 */
package com.evbenia.layout.bean;

public class TopContentInfo {

    private String topContent;

    public String getTopContent() {
        return topContent;
    }
}
