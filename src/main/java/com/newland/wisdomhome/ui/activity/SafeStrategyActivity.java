/*
 * Shows the home security strategies in a vertical RecyclerView. They are loaded from the server
 * when data is initialized, and again whenever an EventBus String message equals "refresh". A 200
 * response replaces the adapter's data and redraws the list. Other codes show the server's
 * message, and errors show the network toast.
 */
package com.newland.wisdomhome.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.response.SafeStrategyResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.adapter.SafeStrategyAdapter;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 安防策略
 */
public class SafeStrategyActivity extends BaseActivity {

    RecyclerView liststrategy;
    SafeStrategyAdapter safeStrategyAdapter;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_safe_strategy;
    }

    @Override
    protected void initView() {
        initTitle("家庭安全策略");

        liststrategy = findViewById(R.id.liststrategy);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        liststrategy.setLayoutManager(linearLayoutManager);
        safeStrategyAdapter = new SafeStrategyAdapter(context);
        liststrategy.setAdapter(safeStrategyAdapter);
    }

    @Override
    protected void initData() {
        getListData();
        // EventBus registration happens after the first request is sent, so messages posted before
        // this call are not received.
        setRegisterEventBus(true);
    }

    /**
     * Runs on the main thread. Every String posted on the bus reaches it, including the
     * "setphoto:" messages from MainActivity, and only "refresh" triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        LogUtil.e("cxy",""+message);
        if (message.equals("refresh")){
            getListData();
        }
    }

    public void getListData(){
        disposables.add(ApiContent.getAllStrategy()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SafeStrategyResponse>() {
                    @Override
                    public void onNext(SafeStrategyResponse response) {
                        LogUtil.e("cxy", new Gson().toJson(response));
                        if (response.getCode() == 200){
                                // Each successful load replaces the whole list and redraws every
                                // row.
                                safeStrategyAdapter.setDatas(response.getData());
                                safeStrategyAdapter.notifyDataSetChanged();

                        }else{
                            ToastUtils.toast(context, response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.toastCustom(context,"未能连接至服务端，请检查网络。");
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
