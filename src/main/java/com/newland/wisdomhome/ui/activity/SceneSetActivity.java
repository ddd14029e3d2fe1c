/*
 * Shows the scene strategy list for one mode. initView reads the "what" extra, picks the title and
 * attaches a vertical list backed by a SceneRoomsAdapter. initData then asks ApiContent for that
 * mode's scenes and fills the adapter on the main thread.
 */
package com.newland.wisdomhome.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.response.SceneResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.adapter.SceneRoomsAdapter;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

public class SceneSetActivity extends BaseActivity {
    RecyclerView listscene;
    SceneRoomsAdapter sceneRoomsAdapter;
    String what="";

    @Override
    protected int setLayoutID() {
        return R.layout.activity_scene_set;
    }

    @Override
    protected void initView() {
        what = getIntent().getStringExtra("what");

        // Only "INDOOR" and "OUTDOOR" set a title; any other value leaves the title untouched,
        // while the same value is still sent to the server in initData.
        switch (what) {
            case "INDOOR":
                initTitle("回家场景策略");
                break;
            case "OUTDOOR":
                initTitle("离家场景策略");
                break;
        }

        listscene=(RecyclerView)findViewById(R.id.listscene);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listscene.setLayoutManager(linearLayoutManager);
        sceneRoomsAdapter = new SceneRoomsAdapter(context);
        listscene.setAdapter(sceneRoomsAdapter);
    }

    @Override
    protected void initData() {

        // Uses what and sceneRoomsAdapter from initView, so it needs initView to have run first;
        // the subscription is kept in the inherited disposables container.
        disposables.add(ApiContent.getScenesData(what).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<SceneResponse>() {
            @Override
            public void onNext(SceneResponse response) {
                LogUtil.e("cxy", new Gson().toJson(response));
                // A response with any code other than 200 leaves the list as it was and shows
                // nothing; only a failed request shows the network toast.
                if (response.getCode() == 200) {
                    sceneRoomsAdapter.setDatas(response.getData());
                    sceneRoomsAdapter.notifyDataSetChanged();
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
