/*
 * Shows the rooms as a two-column grid. initView sets up the title, the grid and the click
 * handlers, and initData asks the server for the rooms and fills the adapter on the main thread.
 * Tapping a room passes that room, serialized to JSON, to DeviceListActivity under the extra
 * "data". The start button opens AddDeviceActivity. Rooms are fetched again on every resume, so
 * returning from another activity shows fresh data.
 */
package com.newland.wisdomhome.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.listener.OnItemClickListener;
import com.newland.wisdomhome.model.response.DeviceCountResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.activity.AddDeviceActivity;
import com.newland.wisdomhome.ui.activity.DeviceListActivity;
import com.newland.wisdomhome.ui.adapter.RoomsAdapter;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

public class DeviceFragment extends BaseFragment {

    RoomsAdapter adapter;
    RecyclerView gridRoom;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        setBackINVISIBLE();
        initTitle("设备");
        gridRoom = (RecyclerView) getView().findViewById(R.id.gridRoom);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridRoom.setLayoutManager(gridLayoutManager);

        adapter = new RoomsAdapter(context);
        gridRoom.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The room at this position in the adapter's current list is serialized with Gson
                // so it can travel as a String extra under the key "data".
                String json = new Gson().toJson(adapter.getDatas().get(position));
                startActivity(new Intent(activity,DeviceListActivity.class)
                        .putExtra("data",json));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        getView().findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity,AddDeviceActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs initData on each resume as well as from onViewCreated, so the first display
        // sends two requests, and the grid is reloaded after returning from AddDeviceActivity or
        // DeviceListActivity.
        initData();
    }

    @Override
    protected void initData() {
        // The request is kept in disposables so that BaseFragment.onDestroyView cancels it.
        // Replies are moved to the main thread because they touch the adapter and show toasts.
        disposables.add(ApiContent.getRooms()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<DeviceCountResponse>() {
                    @Override
                    public void onNext(DeviceCountResponse deviceCountResponse) {
                        LogUtil.e("cxy",new Gson().toJson(deviceCountResponse));
                        // Only a code of 200 replaces the adapter data; any other code keeps the
                        // current rooms and shows the server's message.
                        if (deviceCountResponse.getCode() == 200){
                            adapter.setDatas(deviceCountResponse.getData());
                            adapter.notifyDataSetChanged();
                        }else {
                            ToastUtils.toast(context,deviceCountResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the request ends here with a generic network message, and
                        // the grid keeps what it had.
                        ToastUtils.toastCustom(context,"未能连接至服务端，请检查网络。");
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
