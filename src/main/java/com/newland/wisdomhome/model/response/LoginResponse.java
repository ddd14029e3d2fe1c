/*
 * Envelope whose data carries the access token and the avatar; data is null when the answer has
 * none, so check it before reading the token.
 */
package com.newland.wisdomhome.model.response;

public class LoginResponse extends BaseResponse {

    DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        String access_token;
        String avatar;

        public String getAccess_token() {
            return access_token;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
