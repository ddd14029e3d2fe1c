/*
 * Runs GET requests on one shared OkHttpClient and returns the response body as text, optionally
 * sending tokenvalue as the AccessToken header.
 */
package com.newland.wisdomhome.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking GETs; call them off the main thread.
 */
public class MOkhttpUtils {

    //物联网云平台的令牌
    public static String tokenvalue = "";

    private static OkHttpClient client = new OkHttpClient();

    public static String get(String url) throws IOException {
        return execute(new Request.Builder().url(url).build());
    }

    public static String getWithHeader(String url) throws IOException {
        return execute(new Request.Builder().url(url).header("AccessToken", tokenvalue).build());
    }

    private static String execute(Request request) throws IOException {
        // try-with-resources closes the response once its body has been read in full.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
