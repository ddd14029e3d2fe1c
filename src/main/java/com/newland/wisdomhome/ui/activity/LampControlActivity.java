/*
 * Shows the lamps of one room in a two-column grid and lets the adapter control them. initData
 * reads the room key from the intent extra pos, titles the dialog for three known keys and loads
 * the list. The adapter's ControlListener calls getData again after each successful control, so
 * the grid reloads from the server. Both the close icon and the start button just finish the
 * activity.
 */
package com.newland.wisdomhome.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.listener.ControlListener;
import com.newland.wisdomhome.model.response.LampListResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.adapter.LampAdapter;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

public class LampControlActivity extends DialogActivity {


    RecyclerView gridLamp;

    TextView textName;

    LampAdapter lampAdapter;

    String pos = "";

    @Override
    protected int setLayoutID() {
        return R.layout.activity_lampcontrol;
    }

    @Override
    protected void initView() {
        gridLamp = (RecyclerView) findViewById(R.id.gridLamp);

        textName = (TextView) findViewById(R.id.textName);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLamp.setLayoutManager(gridLayoutManager);

        // onSuccess comes from the adapter after a control call succeeds; reloading pulls the lamp
        // list again so the grid shows the new states.
        lampAdapter = new LampAdapter(context, new ControlListener() {
            @Override
            public void onSuccess() {
                getData();
            }
        });

        gridLamp.setAdapter(lampAdapter);

        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void initData() {
        pos = getIntent().getStringExtra("pos");
        // Keys outside these three leave the title as the layout sets it, and the key is still
        // sent unchanged to getLampList.
        switch (pos) {
            case "LIVINGROOM":
                textName.setText("客厅-灯光控制");
                break;
            case "BEDROOM":
                textName.setText("卧室-灯光控制");
                break;
            case "WC":
                textName.setText("厕所-灯光控制");
                break;
        }
        getData();
    }

    /**
     * On code 200 the whole grid is replaced by the returned list. Other codes show the server's
     * message and keep the grid, and errors show a network toast.
     */
    public void getData() {
        disposables.add(ApiContent.getLampList(pos)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<LampListResponse>() {
                    @Override
                    public void onNext(LampListResponse lampListResponse) {
                        LogUtil.e("cxy88", new Gson().toJson(lampListResponse));
                        if (lampListResponse.getCode() == 200) {
                            lampAdapter.setDatas(lampListResponse.getData());
                            lampAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.toast(context, lampListResponse.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.toastCustom(context, "未能连接至服务端，请检查网络。");
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
