/*
 * Lists the devices bound to one node and lets the user unbind several at once. The node arrives
 * as JSON in the "data" intent extra; initData parses it, titles the page from its description and
 * loads the node's devices by code into DeviceSlipAdapter. The header button switches the rows
 * into checkbox mode and reveals a bottom bar with select-all, cancel and confirm. Confirm joins
 * the checked ids and sends one unbind request, which reloads the list on success. A "refresh"
 * string posted through EventBus also reloads the list.
 */
package com.newland.wisdomhome.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.DeviceCountResponse;
import com.newland.wisdomhome.model.response.DeviceListResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.adapter.DeviceSlipAdapter;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceListActivity extends BaseActivity {
    LinearLayout more2;
    RecyclerView listDevice;
    DeviceSlipAdapter deviceListAdapter;
    CheckBox checkbox;
    LinearLayout linearBg;
    LinearLayout linearAll;
    LinearLayout linearCancel;
    LinearLayout linearStart;

    /**
     * Node parsed from the intent in initData. getListData reads its note code, so it must be set
     * before any reload.
     */
    DeviceCountResponse.DataBean dataBean;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_device_list;
    }

    @Override
    protected void initView() {
        // Placeholder title holding only the suffix; initData replaces it with the node
        // description plus the same suffix.
        initTitle("的设备");
        more2 = (LinearLayout) findViewById(R.id.more2);
        more2.setVisibility(View.VISIBLE);
        more2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters selection mode: the adapter shows checkboxes, the bottom bar appears, and
                // the whole list is rebound so every row picks up the change.
                deviceListAdapter.setShowCheckbox(true);
                linearBg.setVisibility(View.VISIBLE);
                listDevice.getAdapter().notifyDataSetChanged();
            }
        });

        listDevice = (RecyclerView) findViewById(R.id.listDevice);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listDevice.setLayoutManager(linearLayoutManager);
        listDevice.setHasFixedSize(true);
        deviceListAdapter = new DeviceSlipAdapter(context);
        listDevice.setAdapter(deviceListAdapter);

        checkbox = ((CheckBox) findViewById(R.id.checkbox));
        linearBg = ((LinearLayout) findViewById(R.id.linearBg));
        linearAll = (LinearLayout) findViewById(R.id.linearAll);
        linearCancel = ((LinearLayout) findViewById(R.id.linearCancel));
        linearStart = ((LinearLayout) findViewById(R.id.linearStart));
        linearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Select-all sets every current row's checked flag to the checkbox state and rebinds. Rows
        // loaded later are not affected.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    for (int i = 0; i < deviceListAdapter.getDatas().size(); i++) {
                        deviceListAdapter.getDatas().get(i).setChecked(true);
                    }
                } else {
                    for (int i = 0; i < deviceListAdapter.getDatas().size(); i++) {
                        deviceListAdapter.getDatas().get(i).setChecked(false);
                    }
                }
                listDevice.getAdapter().notifyDataSetChanged();
            }
        });
        linearCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selection mode by hiding the checkboxes and the bar; checked flags on the
                // rows are not cleared.
                deviceListAdapter.setShowCheckbox(false);
                linearBg.setVisibility(View.GONE);
                listDevice.getAdapter().notifyDataSetChanged();
            }
        });
        linearStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continues only when ToastUtils.isFastClick() returns true; otherwise the tap is
                // dropped.
                if (!ToastUtils.isFastClick()) {
                    return;
                }
                // Ids of checked rows are joined in list order, each followed by a comma. For
                // example, checked ids 3 and 7 give "3,7,", and that exact string goes to the
                // server.
                String ids = "";
                for (int i = 0; i < deviceListAdapter.getDatas().size(); i++) {
                    if (deviceListAdapter.getDatas().get(i).isChecked()) {
                        ids = ids + deviceListAdapter.getDatas().get(i).getId() + ",";
                    }
                }
                // An empty string means no row was checked, so a toast asks the user to select
                // devices and no request is sent.
                if (ids.equals("")) {
                    ToastUtils.toast(context, "请先勾选设备！");
                } else {
                    unBind(ids);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The "data" extra must be JSON for DeviceCountResponse.DataBean; its description sets the
        // title and its note code drives the device query.
        dataBean = new Gson().fromJson(getIntent().getStringExtra("data"), DeviceCountResponse.DataBean.class);
        textViewTitle.setText(dataBean.getNoteDesc() + "的设备");
        getListData();

        // Passes true to the inherited EventBus switch after the first load has started;
        // onGetMessage is the subscriber that relies on it.
        setRegisterEventBus(true);
    }

    /**
     * Fetches the node's devices and replaces the adapter rows on code 200. Any other code shows
     * the server message, and a failed request shows the network toast. This runs on start, after
     * a successful unbind and on "refresh".
     */
    public void getListData() {
        disposables.add(ApiContent.getDeviceList(dataBean.getNoteCode())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<DeviceListResponse>() {
                    @Override
                    public void onNext(DeviceListResponse deviceListResponse) {
                        LogUtil.e("cxy", new Gson().toJson(deviceListResponse));

                        if (deviceListResponse.getCode() == 200) {
                            deviceListAdapter.setDatas(deviceListResponse.getData());
                        } else {
                            ToastUtils.toast(context, deviceListResponse.getMsg());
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

    /*
    * 解除绑定
    * */
    private void unBind(final String ids) {
        // Sends the comma-joined id string in a single request. On code 200 it reloads the list
        // first and then toasts the server message; otherwise it only toasts the message.
        // Selection mode is left as it was.
        disposables.add(ApiContent.unBindDevice(ids)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        LogUtil.e("cxy", new Gson().toJson(baseResponse));
                        if (baseResponse.getCode() == 200) {
                            getListData();
                            ToastUtils.toastCustom(context, baseResponse.getMsg());
                        } else {
                            ToastUtils.toast(context, baseResponse.getMsg());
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

    /**
     * Runs on the main thread because of the MAIN thread mode. Only the exact string "refresh"
     * triggers a reload; other strings are just logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        LogUtil.e("cxy", "" + message);
        switch (message) {
            case "refresh":
                getListData();
                break;
        }
    }

}
