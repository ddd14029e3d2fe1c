/*
 * Base for activities shown as a dialog-like window with no title, full width and wrap-content
 * height. onCreate fixes the order: layout from setLayoutID, context and activity fields,
 * LoadingDialog, initView, initData, then EventBus registration if the flag is set. Because the
 * flag is checked after initData, a subclass can set it in initView or initData. onDestroy
 * disposes the shared CompositeDisposable and unregisters from EventBus under the same flag.
 */
package com.newland.wisdomhome.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.newland.wisdomhome.ui.dialog.LoadingDialog;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public abstract class DialogActivity extends AppCompatActivity {
    protected abstract int setLayoutID();

    protected abstract void initView();

    protected abstract void initData();

    public Context context;
    public Activity activity;
    public boolean isPermissionRequested;//判断权限申请标识

    LoadingDialog loadingDialog;

    /**
     * Read in both onCreate and onDestroy, so its value at both points decides whether register
     * and unregister pair up.
     */
    boolean RegisterEventBus = false;

    /**
     * Requests whose replies update this screen; disposed in onDestroy so that no reply reaches a
     * screen that is gone.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    public boolean isRegisterEventBus() {
        return RegisterEventBus;
    }

    public void setRegisterEventBus(boolean registerEventBus) {
        RegisterEventBus = registerEventBus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(setLayoutID());
        context = this;
        activity = this;
        loadingDialog = new LoadingDialog(context);
        // Sets the window to full width with height fitted to the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        initView();
        initData();
        //注册eventbus
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 权限申请
     */
    public boolean requestPermission(Activity activity) {
        // 6.0 才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !this.isPermissionRequested) {
            // Only runs on API 23 and up, and only while isPermissionRequested is false; otherwise
            // the method returns true.
            ArrayList<String> permissionsList = new ArrayList<String>();
            String[] permissions = {
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};

            // Collects only the permissions not yet granted from the fixed list.
            for (String perm : permissions) {
                if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(perm);
                    // 进入到这里代表没有权限.
                }
            }

            if (!permissionsList.isEmpty()) {
                ToastUtils.toast(context, "请先开启权限方可使用！");
                String[] strings = new String[permissionsList.size()];
                // The request goes through the passed activity with request code 0, so that
                // activity's permission callback receives the result. False tells the caller the
                // permissions are not yet all granted.
                activity.requestPermissions(permissionsList.toArray(strings), 0);//自定义常量,权限申请code
                return false;
            }
        }
        return true;
    }
}
