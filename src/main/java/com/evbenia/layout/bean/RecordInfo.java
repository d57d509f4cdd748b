/*
 * One feedback entry with its text, the admin answers and the picture strings.
 */
package com.evbenia.layout.bean;

import java.util.ArrayList;

public class RecordInfo {

    private String feedback_id;
    private String feedback_content;
    /**
     * Starts as an empty list, so loops need no null check; feedback_pics has no initial value and
     * may be null.
     */
    private ArrayList<AnswerInfo> feedback_answers = new ArrayList<AnswerInfo>();
    private ArrayList<String> feedback_pics;

    public String getFeedback_id() {
        return feedback_id;
    }

    public String getFeedback_content() {
        return feedback_content;
    }

    public ArrayList<AnswerInfo> getFeedback_answers() {
        return feedback_answers;
    }

    public ArrayList<String> getFeedback_pics() {
        return feedback_pics;
    }
}
