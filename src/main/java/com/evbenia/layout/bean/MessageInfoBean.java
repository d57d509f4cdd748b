package com.evbenia.layout.bean;

import java.io.Serializable;

public class MessageInfoBean implements Serializable {

    private int is_no_view;
    private String content;

    public int getIs_no_view() {
        return is_no_view;
    }

    public String getContent() {
        return content;
    }
}
