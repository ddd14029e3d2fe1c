package com.newland.wisdomhome.stub;

import com.newland.wisdomhome.HomeApplication;
import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.net.mq.MQConfig;
import com.newland.wisdomhome.utils.SPUtils;
import com.newland.wisdomhome.utils.ToastUtils;

import java.lang.reflect.Field;

/**
 * Stand-in for the phone's start of the app under Robolectric, which keeps one JVM for many
 * starts: it clears the static state a new process would not have, and points the app's own
 * server setting ("mip"/"mport", as SetIpActivity stores them) at the stand-in on this machine
 * (system properties standin.host and standin.port) before HomeApplication starts.
 */
public class StandInApplication extends HomeApplication {

    @Override
    public void onCreate() {
        MQConfig.hostName = "";
        BaseData.resetDate();
        BaseData.access_token = "";
        BaseData.avatar = "";
        try {
            // The null target requires a static long field, and a missing field stops startup with
            // IllegalStateException instead of leaving the previous value.
            Field lastClickTime = ToastUtils.class.getDeclaredField("lastClickTime");
            lastClickTime.setAccessible(true);
            lastClickTime.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SPUtils.put(this, "mip", System.getProperty("standin.host", "127.0.0.1"));
        SPUtils.put(this, "mport", System.getProperty("standin.port", "8083"));
        super.onCreate();
    }
}
