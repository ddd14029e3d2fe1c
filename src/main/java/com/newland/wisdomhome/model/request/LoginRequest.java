/*
 * Login body of phone and password; it has setters only, so the values leave only through the
 * fields themselves.
 */
package com.newland.wisdomhome.model.request;

public class LoginRequest {

    String phone;
    String password;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
