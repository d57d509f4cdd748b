/*
 * The feedback records of a reply, with their total kept as a string.
 */
package com.evbenia.layout.bean;

import java.util.ArrayList;

public class RecordInfoList {

    private ArrayList<RecordInfo> list;
    private String total;

    public ArrayList<RecordInfo> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }
}
