/*
 * Holds one carousel name read from a reply; it has no setter.
 */
package com.evbenia.layout.bean;

public class AddDataInfo {

    private String carousel_name;

    public String getCarousel_name() {
        return carousel_name;
    }
}
