/*
 * An immutable pair of feedback type and content text; the constructor sets both and there are no
 * setters.
 */
package com.evbenia.layout.bean;

public class FeedbackInfo {

    private String type;
    private String content;

    public FeedbackInfo(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
