/*
 * Shows the sensor readings and controllable devices for one position, identified by the
 * fragment's tag, in two grids that do not scroll vertically. onCreate copies the tag into what,
 * which keys both API calls, the device adapter and the extra passed to the environment screen.
 * initView builds the grids and starts a Handler loop that calls initData every 5 seconds until
 * onDestroyView removes it; onResume and each successful device command also call initData. Each
 * initData call fires two independent requests whose results replace the adapters' contents on the
 * main thread.
 */
package com.newland.wisdomhome.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.listener.ControlListener;
import com.newland.wisdomhome.model.ShowDataBean;
import com.newland.wisdomhome.model.response.DeviceByPosResponse;
import com.newland.wisdomhome.model.response.TempByPosResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.activity.EnvirActivity;
import com.newland.wisdomhome.ui.adapter.DeviceAdapter;
import com.newland.wisdomhome.ui.adapter.TempAdapter;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class PosFragment extends BaseFragment {
    RecyclerView gridTemp, gridDevice;
    TempAdapter tempAdapter;
    DeviceAdapter deviceAdapter;

    /**
     * Position key; it is empty until onCreate replaces it with the fragment's tag, and is then
     * passed unchanged to both API calls, DeviceAdapter and EnvirActivity.
     */
    String what = "";
    Handler handler = new Handler();
    // Refreshes the data every 5 seconds while the view exists
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            initData();
            // Reschedules itself after starting each fetch, so ticks are 5000 ms apart and
            // continue until removeCallbacks in onDestroyView stops them.
            handler.postDelayed(runnable, 5000);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView in the fragment lifecycle, so what is set before the
        // view is built and the adapter receives it.
        what = getTag();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_living, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the refresh loop; a pending post would otherwise call initData again and update
        // adapters of a view that no longer exists.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void initView() {
        gridTemp = (RecyclerView) getView().findViewById(R.id.gridTemp);
        gridDevice = (RecyclerView) getView().findViewById(R.id.gridDevice);

        // Three columns for the reading tiles; vertical scrolling is turned off so the grid does
        // not scroll on its own.
        GridLayoutManager layoutManagerTemp = new GridLayoutManager(context,3){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        gridTemp.setLayoutManager(layoutManagerTemp);
        tempAdapter=new TempAdapter(context);
        gridTemp.setAdapter(tempAdapter);

        // Same non-scrolling grid, with two columns for the device tiles.
        GridLayoutManager layoutManagerDevice = new GridLayoutManager(context,2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        gridDevice.setLayoutManager(layoutManagerDevice);
        // When a device command succeeds, the listener refetches both lists at once instead of
        // waiting for the next 5-second tick.
        deviceAdapter=new DeviceAdapter(context,what,new ControlListener(){
            @Override
            public void onSuccess() {
                initData();
            }
        });
        gridDevice.setAdapter(deviceAdapter);

        getView().findViewById(R.id.textEnvirChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the environment screen for the same position by passing what under the
                // extra key "what".
                startActivity(new Intent(activity,EnvirActivity.class).putExtra("what",what));
            }
        });

        // post queues the runnable without delay, giving a first fetch right away that then
        // repeats every 5 seconds.
        handler.post(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, for example when returning from EnvirActivity, in addition to
        // the polling loop.
        initData();
        LogUtil.e("czx","回");
    }

    @Override
    protected void initData() {
        // Results are observed on the main thread because adapters and toasts must be used there;
        // each subscription is added to disposables.
        disposables.add(ApiContent.getTempByPos(what)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<TempByPosResponse>() {
                    @Override
                    public void onNext(TempByPosResponse response) {
                        LogUtil.e("cxy",new Gson().toJson(response));
                        // Only code 200 updates the grid; any other code keeps the old tiles and
                        // shows the server's message.
                        if (response.getCode() == 200) {
                            ArrayList<TempByPosResponse.DataBean> datas = response.getData();
                            ArrayList<ShowDataBean> showdatas = new ArrayList<>();
                            for (int i = 0; i < datas.size(); i++) {
                                String typeCode = datas.get(i).getTypeCode();
                                // Each known type code becomes a tile with its unit and icon,
                                // after the substring 传感器 is removed from the name. For TEMP, name
                                // A传感器 with value 25 gives A:25°C. Codes not listed add no tile.
                                switch (typeCode) {
                                    case "TEMP":
                                        showdatas.add(new ShowDataBean(datas.get(i).getDeviceName().replace("传感器", "") + ":" + datas.get(i).getDeviceVal() + "°C", R.mipmap.icon_temperature));
                                        break;
                                    case "HUMI":
                                        showdatas.add(new ShowDataBean(datas.get(i).getDeviceName().replace("传感器", "") + ":" + datas.get(i).getDeviceVal() + "%rh", R.mipmap.icon_humity));
                                        break;
                                    case "NOISE":
                                        showdatas.add(new ShowDataBean(datas.get(i).getDeviceName().replace("传感器", "") + ":" + datas.get(i).getDeviceVal() + "分贝", R.mipmap.icon_voice));
                                        break;
                                    case "AIR_QUALITY":
                                        // Air quality and light readings carry no unit, only name
                                        // and value.
                                        showdatas.add(new ShowDataBean(datas.get(i).getDeviceName().replace("传感器", "") + ":" + datas.get(i).getDeviceVal(), R.mipmap.icon_air));
                                        break;
                                    case "LIGHT_SENSOR":
                                        showdatas.add(new ShowDataBean(datas.get(i).getDeviceName().replace("传感器", "") + ":" + datas.get(i).getDeviceVal(), R.mipmap.icon_light));
                                        break;
                                }

                            }
                            // The whole list is replaced on each fetch, then the grid is redrawn.
                            tempAdapter.setDatas(showdatas);
                            tempAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.toast(context,response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));

        disposables.add(ApiContent.getDeviceByPos(what)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<DeviceByPosResponse>() {
                    @Override
                    public void onNext(DeviceByPosResponse response) {
                        LogUtil.e("cxy77",new Gson().toJson(response));
                        if (response.getCode() == 200) {
                            // The device list from the server is handed to the adapter as is, with
                            // no filtering.
                            deviceAdapter.setDatas(response.getData());
                            deviceAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.toast(context,response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
