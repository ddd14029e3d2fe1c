/*
 * Shows toasts and filters repeated taps. The tap filter keeps its last accepted time in a static
 * field that every caller shares.
 */
package com.newland.wisdomhome.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Taps closer together than this are taken as one.
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastCustom(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void toastWithTime(Context context, String msg, int time) {
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
        // The toast is shown long and cancelled on the main thread after time milliseconds, so a
        // time longer than the long duration does not extend it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, time);
    }

    /**
     * True when the tap may go ahead, false for a repeat within MIN_CLICK_DELAY_TIME.
     */
    public static boolean isFastClick() {
        long curClickTime = SystemClock.elapsedRealtime();
        // Zero means no tap has been taken yet, so the first tap always passes. A refused tap
        // leaves lastClickTime unchanged, so taps at 5000, 5600 and 6100 give true, false, true.
        if (lastClickTime != 0 && curClickTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        lastClickTime = curClickTime;
        return true;
    }
}
