/*
 * Wraps a reply's FAQ entries; getList returns null unless the reply filled it.
 */
package com.evbenia.layout.bean;

import java.util.ArrayList;

public class FaqInfoList {

    private ArrayList<FaqInfo> list;

    public ArrayList<FaqInfo> getList() {
        return list;
    }
}
