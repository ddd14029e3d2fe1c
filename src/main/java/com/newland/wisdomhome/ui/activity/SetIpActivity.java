/*
 * Fills two fields from saved preferences in initData. On the start button it stores both values
 * and rebuilds ApiContent.BASE_URL in one step, so the next request goes to the new server.
 * initData writes into the fields that initView looks up, so initView must run first.
 */
package com.newland.wisdomhome.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.utils.SPUtils;
import com.newland.wisdomhome.utils.ToastUtils;

/**
 * Server address screen, opened from the login page: edits the IP and port that HomeApplication
 * reads at start ("mip"/"mport") and points ApiContent.BASE_URL at them straight away.
 */
public class SetIpActivity extends BaseActivity {
    EditText editIp, editPort;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_set_ip;
    }

    @Override
    protected void initView() {
        setLogin(false);
        // The title reads "server settings".
        initTitle("服务器设置");
        editIp = findViewById(R.id.editIp);
        editPort = findViewById(R.id.editPort);

        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = editIp.getText().toString().trim();
                String port = editPort.getText().toString().trim();
                // Saved first so the address survives a restart; because ApiManager builds
                // Retrofit on each call, the new BASE_URL applies from the next request on.
                SPUtils.put(context, "mip", ip);
                SPUtils.put(context, "mport", port);
                // Built as HomeApplication builds it at start.
                ApiContent.BASE_URL = "http://" + ip + ":" + port;
                // Confirms the change, then finish returns to the screen that opened this one.
                ToastUtils.toast(context, "设置成功！");
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The same defaults as HomeApplication, so the fields show the address in use.
        editIp.setText("" + SPUtils.get(context, "mip", "192.168.68.125"));
        editPort.setText("" + SPUtils.get(context, "mport", "8083"));
    }
}
