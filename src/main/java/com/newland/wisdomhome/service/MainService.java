package com.newland.wisdomhome.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.newland.wisdomhome.net.mq.MQConfig;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ThreadPool.ThreadPoolProxyFactory;

/**
 * Hosts the MQ consumer. Each start command closes the previous MQConfig, builds a fresh one and
 * runs the blocking basicConsume on a pool thread.
 */
public class MainService extends Service {
    MQConfig mqConfig;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("service","oncreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("service","end");
        // Closes the MQConfig created by the most recent onStartCommand; each earlier one was
        // closed by the start command after it.
        mqConfig.close();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e("service","start");
        if (mqConfig != null) {
            mqConfig.close();
        }
        mqConfig = new MQConfig(getApplicationContext());
        mqConfig.setupConnectionFactory();
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                mqConfig.basicConsume();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }
}
