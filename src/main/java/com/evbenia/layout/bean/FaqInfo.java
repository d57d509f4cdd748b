/*
 * One FAQ entry: question and answer text, read-only, in the form FaqInfoList holds them.
 */
package com.evbenia.layout.bean;

public class FaqInfo {

    private String faq_lan_question;
    private String faq_lan_answer;

    public String getFaq_lan_question() {
        return faq_lan_question;
    }

    public String getFaq_lan_answer() {
        return faq_lan_answer;
    }
}
