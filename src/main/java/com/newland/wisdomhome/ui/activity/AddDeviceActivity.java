/*
 * Lets the user pick a device to add from a vertical list of device groups and a two-column grid
 * of the chosen group's devices. initData fetches the groups and loads the first group's devices.
 * Tapping a group reloads the grid through getDeviceByType, and tapping a device opens
 * DeviceSetActivity with that device as JSON. Each request is added to disposables, so
 * BaseActivity cancels it when the screen is destroyed.
 */
package com.newland.wisdomhome.ui.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.listener.OnItemClickListener;
import com.newland.wisdomhome.model.response.DeviceByTypeResponse;
import com.newland.wisdomhome.model.response.GroupsResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.adapter.DeviceByTypeAdapter;
import com.newland.wisdomhome.ui.adapter.GroupsAdapter;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

public class AddDeviceActivity extends BaseActivity{
    RecyclerView listGroup,listDevice;
    GroupsAdapter groupsAdapter;
    DeviceByTypeAdapter deviceByTypeAdapter;
    @Override
    protected int setLayoutID() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void initView() {
        initTitle("添加设备");
        listGroup = findViewById(R.id.listGroup);
        listDevice = findViewById(R.id.listDevice);
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        listGroup.setLayoutManager(linearLayoutManager);
        groupsAdapter = new GroupsAdapter(context);
        listGroup.setAdapter(groupsAdapter);
        groupsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the tapped group's noteCode, the key the device query is made by.
                getDeviceByType(groupsAdapter.getDatas().get(position).getNoteCode());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,2);
        listDevice.setLayoutManager(gridLayoutManager);
        deviceByTypeAdapter = new DeviceByTypeAdapter(context);
        listDevice.setAdapter(deviceByTypeAdapter);
        deviceByTypeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The whole device entry is serialized with Gson and sent as the "devicedata"
                // extra, so the next screen gets every field of the entry.
                String devicedata = new Gson().toJson(deviceByTypeAdapter.getDatas().get(position));
                startActivity(new Intent(context,DeviceSetActivity.class).putExtra("devicedata",devicedata));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    protected void initData() {
        // Asks only for groups of type "DEVICE"; replies are handled on the main thread because
        // they touch adapters and toasts.
        disposables.add(ApiContent.getGroups("DEVICE")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<GroupsResponse>() {
                    @Override
                    public void onNext(GroupsResponse groupsResponse) {
                        LogUtil.e("cxy", new Gson().toJson(groupsResponse));
                        if(groupsResponse.getCode() == 200) {
                            // An empty group list changes nothing on screen and requests no
                            // devices.
                            if (groupsResponse.getData().size() > 0) {
                                groupsAdapter.setDatas(groupsResponse.getData());
                                groupsAdapter.notifyDataSetChanged();
                                // Loads the first group's devices so the grid is filled before any
                                // tap.
                                getDeviceByType(groupsResponse.getData().get(0).getNoteCode());
                            }
                        }else {
                            // A non-200 code shows the server's message, while a transport failure
                            // in onError shows a fixed network hint instead.
                            ToastUtils.toast(context, groupsResponse.getMsg());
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

    public void getDeviceByType(String noteCode){
        LogUtil.e("cxy", noteCode);
        // Every tap starts a new request without cancelling earlier ones, so after quick taps the
        // grid shows whichever reply arrives last, which need not be the last tapped group.
        disposables.add(ApiContent.getDeviceByType(noteCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<DeviceByTypeResponse>() {
                    @Override
                    public void onNext(DeviceByTypeResponse deviceByTypeResponse) {
                        LogUtil.e("cxy", new Gson().toJson(deviceByTypeResponse));
                        if(deviceByTypeResponse.getCode() == 200) {
                            // The grid shows the tapped group's devices, an empty grid for none.
                            deviceByTypeAdapter.setDatas(deviceByTypeResponse.getData());
                            deviceByTypeAdapter.notifyDataSetChanged();
                        }else {
                            ToastUtils.toast(context, deviceByTypeResponse.getMsg());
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
