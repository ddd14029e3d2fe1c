/*
 * Receiver that hands every broadcast it gets to MQConfig.alarm with the receiving context and
 * ignores the intent's contents.
 */
package com.newland.wisdomhome.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.newland.wisdomhome.net.mq.MQConfig;

/**
 * Registered by the resumed screen for "getAlarm": shows the queued alarms there.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MQConfig.alarm(context);
    }
}
