/*
 * Keeps the application context in an eagerly created singleton so static helpers can reach the
 * package manager. init must run before VersionName, because until then the context is null.
 */
package com.newland.wisdomhome.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    private static DeviceUtils instance = new DeviceUtils();
    private Context context;

    public static DeviceUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    //版本名
    public static String VersionName() {
        try {
            return instance.context.getPackageManager().getPackageInfo(instance.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
