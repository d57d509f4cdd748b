/*
 * One reply to a feedback entry: the answer text, with the id and username of the admin who wrote
 * it.
 */
package com.evbenia.layout.bean;

public class AnswerInfo {

    private String feedback_answer;
    private String feedback_answer_admin_id;
    private String feedback_answer_admin_username;

    /**
     * The fields are fixed here because there are no setters; RecordInfo keeps these objects in
     * feedback_answers, which starts as an empty list.
     */
    public AnswerInfo(String feedback_answer, String feedback_answer_admin_id, String feedback_answer_admin_username) {
        this.feedback_answer = feedback_answer;
        this.feedback_answer_admin_id = feedback_answer_admin_id;
        this.feedback_answer_admin_username = feedback_answer_admin_username;
    }

    public String getFeedback_answer() {
        return feedback_answer;
    }

    public String getFeedback_answer_admin_id() {
        return feedback_answer_admin_id;
    }

    public String getFeedback_answer_admin_username() {
        return feedback_answer_admin_username;
    }
}
