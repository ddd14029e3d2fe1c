/*
 * code is an int, so an answer without a code reads as 0 and never as 200; msg then stays null.
 */
package com.newland.wisdomhome.model.response;

/**
 * Envelope of every server answer: code 200 means success, msg is shown otherwise. Subclasses
 * declare their own data.
 */
public class BaseResponse {

    int code;
    String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
