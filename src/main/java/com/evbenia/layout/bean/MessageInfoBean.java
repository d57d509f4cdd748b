/*
 * One message with its content, its id and an is_no_view int; only is_no_view has a setter, so it
 * alone can change locally.
 */
package com.evbenia.layout.bean;

import java.io.Serializable;

public class MessageInfoBean implements Serializable {

    private int is_no_view;
    private String content;
    private String message_id;

    public int getIs_no_view() {
        return is_no_view;
    }

    public String getContent() {
        return content;
    }

    public void setIs_no_view(int is_no_view) {
        this.is_no_view = is_no_view;
    }

    public String getMessage_id() {
        return message_id;
    }
}
