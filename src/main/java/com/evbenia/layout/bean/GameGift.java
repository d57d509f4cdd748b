/*
 * One gift as read from a reply: name, content, picture, end time, key and id. All are strings
 * with no setters, so an instance is read-only once built.
 */
package com.evbenia.layout.bean;

public class GameGift {

    private String gift_name;
    private String gift_content;
    private String pic;
    private String gift_etime;
    private String gift_key;
    private String gift_id;

    public String getGift_name() {
        return gift_name;
    }

    public String getGift_content() {
        return gift_content;
    }

    public String getPic() {
        return pic;
    }

    public String getGift_etime() {
        return gift_etime;
    }

    public String getGift_key() {
        return gift_key;
    }

    public String getGift_id() {
        return gift_id;
    }
}
