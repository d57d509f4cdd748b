/*
 * A question with its answer, plus a local expand flag that is false until setExpand changes it on
 * the client.
 */
package com.evbenia.layout.bean;

public class CusQaInfo {

    private String question;
    private String answer;
    private boolean expand;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
