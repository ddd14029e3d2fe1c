/*
 * Password-reset body: the phone, the new password, and the security question with its answer. It
 * has no getters, so the fields are reached only by code in this package or by reflection, such as
 * a JSON converter.
 */
package com.newland.wisdomhome.model.request;

public class ForgetRequest {

    String phone;
    String newPwd;
    String question;
    String answer;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
