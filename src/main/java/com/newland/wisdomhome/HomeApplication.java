/*
 * Sets up process-wide state at startup: the static mapp handle, the HTTP base address built from
 * saved preferences, device utilities, and then a pool thread that polls a configuration endpoint.
 * That poll fills MQConfig.hostName, the HTTP token, and BaseData's projectID and nleUrl, so until
 * it succeeds those statics keep their earlier values.
 */
package com.newland.wisdomhome;

import android.app.Activity;
import android.app.Application;

import com.google.gson.Gson;
import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.cloud.Conf;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.net.mq.MQConfig;
import com.newland.wisdomhome.utils.DeviceUtils;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.MOkhttpUtils;
import com.newland.wisdomhome.utils.SPUtils;
import com.newland.wisdomhome.utils.ThreadPool.ThreadPoolProxyFactory;

import java.util.ArrayList;
import java.util.List;

public class HomeApplication extends Application {
    public static HomeApplication mapp;
    public static List<Activity> listActivity = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mapp=this;
        //初始化mip地址
        ApiContent.BASE_URL = "http://"+SPUtils.get(this, "mip", "192.168.68.125")+":"+SPUtils.get(this,"mport","8083");
        DeviceUtils.getInstance().init(this);
        // Runs on a pool thread because getMqIp blocks on network calls and sleeps, which would
        // stall startup on the main thread.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                getMqIp();
            }
        });
    }
    public void getMqIp( ) {
        // Keeps polling for as long as MQConfig.hostName equals the empty string.
        while(MQConfig.hostName.equals("")){
            try {
                Gson gson = new Gson();
                // Any failure here, such as a network error, bad JSON or a null data object,
                // throws into the catch below and leaves hostName unchanged, so the loop retries.
                Conf conf = gson.fromJson(MOkhttpUtils.get(ApiContent.BASE_URL+"/smartHome/param/getConf"), Conf.class);
                MQConfig.hostName = conf.getData().getRmqIp();
                MOkhttpUtils.tokenvalue = conf.getData().getAccessToken();
                BaseData.projectID = conf.getData().getProjectId();
                BaseData.nleUrl = conf.getData().getNleUrl();
            }catch (Exception e){
                LogUtil.e("rbqq",e.toString());
                e.printStackTrace();
            }
            try {
                // Waits 750 ms after every attempt, including a successful one, before the
                // condition is checked again.
                Thread.sleep(750);
            } catch (InterruptedException e) {
                // An interrupt is printed and swallowed, so polling continues.
                e.printStackTrace();
            }
        }
    }
}
