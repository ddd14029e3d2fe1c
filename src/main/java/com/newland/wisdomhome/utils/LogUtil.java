/*
 * Error-level logging helpers; one of them first turns any object into JSON with Gson.
 */
package com.newland.wisdomhome.utils;

import android.util.Log;

import com.google.gson.Gson;

public class LogUtil {

    public static void e(String tag, String msg) {
        // The concatenation turns a null msg into the text null.
        Log.e(tag, "" + msg);
    }

    //对象以json打印
    public static void etoJson(String tag, Object o) {
        Log.e(tag, new Gson().toJson(o));
    }
}
