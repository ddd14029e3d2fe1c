/*
 * Registration body: phone, password, and a security question with its answer, using the same
 * question and answer fields as ForgetRequest.
 */
package com.newland.wisdomhome.model.request;

public class RegRequest {

    String phone;
    String password;
    String question;
    String answer;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
