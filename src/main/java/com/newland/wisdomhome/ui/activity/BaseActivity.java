/*
 * Base for screens that are built from a layout id and two hooks, and that tie the alarm pipeline
 * to the screen's lifecycle. onCreate sets the layout and stores the context, then calls initView
 * and initData in that order. onResume registers an AlarmReceiver for the "getAlarm" broadcast and
 * onPause unregisters it, both only while isLogin holds. onRestart restarts MainService for
 * logged-in screens. Subscriptions in disposables and any EventBus registration end in onDestroy.
 */
package com.newland.wisdomhome.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.service.AlarmReceiver;
import com.newland.wisdomhome.service.MainService;
import com.newland.wisdomhome.ui.dialog.LoadingDialog;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public abstract class  BaseActivity extends AppCompatActivity {

    public Context context;
    public Activity activity;
    TextView textViewTitle;
    LoadingDialog loadingDialog;
    public boolean isPermissionRequested;
    AlarmReceiver alarmReceiver;

    /**
     * Read in onCreate and again in onDestroy, so set it in initView or earlier and leave it
     * unchanged; otherwise register and unregister no longer pair.
     */
    boolean RegisterEventBus = false;

    /**
     * Defaults to true; a screen that sets it false before resuming gets no alarm receiver and no
     * service restart.
     */
    boolean isLogin = true;

    /**
     * Requests whose replies update this screen; disposed in onDestroy so that no reply reaches a
     * screen that is gone.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isRegisterEventBus() {
        return RegisterEventBus;
    }

    public void setRegisterEventBus(boolean registerEventBus) {
        RegisterEventBus = registerEventBus;
    }

    protected abstract int setLayoutID();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isLogin){
            // Returning from the background to a logged-in screen starts MainService again.
            startService(new Intent(context,MainService.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayoutID());
        // context must be set before initView and initData, where subclasses use it, and before
        // the LoadingDialog is built.
        context = this;
        activity = this;
        loadingDialog =new LoadingDialog(context);
        initView();
        initData();
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }

    }



    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public void initTitle(String title) {
        textViewTitle = findViewById(R.id.textView_title);
        textViewTitle.setText(title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLogin){
            // A new receiver is made on each resume and the matching onPause unregisters it, so a
            // screen receives alarms only while it is in the foreground.
            alarmReceiver = new AlarmReceiver();
            registerReceiver(alarmReceiver,new IntentFilter("getAlarm"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isLogin && alarmReceiver != null) {
            LogUtil.e("alarmb","unreg");
            unregisterReceiver(alarmReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }

    }

    public boolean requestPermission(Activity activity) {
        // Returns true without asking when running below Android 6.0 or once isPermissionRequested
        // is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPermissionRequested) {
            //6.0以上处理权限
            ArrayList<String> permissionsList = new ArrayList<>();

            String[] permissions = {Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};

            for (String perm : permissions) {
                if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
                    permissionsList.add(perm);
            }

            // If, say, only CAMERA is denied, only it is requested with request code 0 and the
            // method returns false; the user's answer comes later through the activity's
            // permission callback.
            if (!permissionsList.isEmpty()) {//存在未授予的权限，发起申请
                ToastUtils.toast(context, "请先开启权限方可使用！");
                String[] strings = new String[permissionsList.size()];
                activity.requestPermissions(permissionsList.toArray(strings), 0);
                LogUtil.e("qwaz", "in");
                return false;
            } else {//请求的权限组都已经被授权了
                LogUtil.e("qwaz", "in2");
                return true;
            }
        } else {
            LogUtil.e("qwaz", "in3");
            return true;
        }
    }
}
