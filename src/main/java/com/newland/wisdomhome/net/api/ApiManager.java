/*
 * Builds Retrofit instances for API interfaces. They all share one OkHttpClient, while each call
 * gets its own base URL.
 */
package com.newland.wisdomhome.net.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit on the address it is given, so a changed BASE_URL takes effect at the next call.
 */
public class ApiManager {

    /**
     * One client for every Retrofit built here, so OkHttp's connection pool and threads are
     * shared; connects and reads each time out after 10 seconds.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * A fresh Retrofit on every call. The RxJava2 adapter lets interface methods return RxJava
     * types, and Gson converts the bodies. Retrofit throws IllegalArgumentException when baseUrl
     * is not a valid HTTP URL.
     */
    protected static Retrofit getRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
