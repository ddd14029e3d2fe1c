/*
 * Runs the home dashboard, which shows the date, the weather, up to two alarm entries, this
 * month's electricity, gas and water use, two scene buttons and a room switcher that hosts one
 * PosFragment per room. initView wires the views and registers with EventBus, and initData paints
 * cached values from BaseData before starting two self-rescheduling loops: weather every 30
 * seconds and consumption every hour. Network results are written into the static fields of
 * BaseData and then copied into the views on the main thread, so getLastData can repaint from them
 * at once on the next start. onDestroyView stops both loops and unregisters the subscriber that
 * initView registered.
 */
package com.newland.wisdomhome.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.listener.OnItemClickListener;
import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.request.HisAlarmRequest;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.HisAlarmResponse;
import com.newland.wisdomhome.model.response.MonthConResponse;
import com.newland.wisdomhome.model.response.TempResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.activity.ConsumptionActivity;
import com.newland.wisdomhome.ui.activity.HisAlarmActivity;
import com.newland.wisdomhome.ui.activity.MainActivity;
import com.newland.wisdomhome.ui.activity.SafeStrategyActivity;
import com.newland.wisdomhome.ui.activity.SceneSetActivity;
import com.newland.wisdomhome.ui.adapter.MainAlarmAdapter;
import com.newland.wisdomhome.ui.dialog.AlarmDialog;
import com.newland.wisdomhome.utils.DateUtil;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.MOkhttpUtils;
import com.newland.wisdomhome.utils.ThreadPool.ThreadPoolProxyFactory;
import com.newland.wisdomhome.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.Nullable;
import io.reactivex.observers.DisposableObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment {

    TextView textTimeCN, textTime, textTemp;
    ImageView imgTemp, imgAlarmSet;
    CircleImageView circleimgmain;
    TextView textElec, textGas, textWater;
    TextView textHisAlarm;
    RecyclerView listmainAlarm;
    MainAlarmAdapter mainAlarmAdapter;

    TextView textLiv, textBed, textWc;
    View viewLiv, viewBed, viewWc;
    /**
     * Three separate PosFragment instances, one per room, created at the end of initView; only one
     * is attached at a time through switchView.
     */
    Fragment livingFragment, bedFragment, wcFragment;
    /**
     * Set when an alarm request is sent and cleared only when that request fails, so at most one
     * successful fetch happens per fragment instance.
     */
    boolean isGet = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    protected void initView() {
        textTimeCN = getView().findViewById(R.id.textTimeCN);
        textTime = getView().findViewById(R.id.textTime);
        textTemp = getView().findViewById(R.id.textTemp);
        imgTemp = getView().findViewById(R.id.imgTemp);
        circleimgmain = getView().findViewById(R.id.circleimgmain);
        imgAlarmSet = getView().findViewById(R.id.imgAlarmSet);
        textHisAlarm = getView().findViewById(R.id.textHisAlarm);
        listmainAlarm = getView().findViewById(R.id.listmainAlarm);

        //控制侧滑
        circleimgmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) activity).drawerLayout.openDrawer(Gravity.END);
            }
        });

        //警笛设置
        imgAlarmSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, SafeStrategyActivity.class));
            }
        });

        //历史警笛
        textHisAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, HisAlarmActivity.class));
            }
        });

        // Vertical scrolling is turned off, so the alarm list does not scroll on its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        listmainAlarm.setLayoutManager(linearLayoutManager);
        mainAlarmAdapter = new MainAlarmAdapter(context);
        listmainAlarm.setAdapter(mainAlarmAdapter);
        mainAlarmAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's current list, so the dialog shows the error info
                // of the tapped row.
                new AlarmDialog(context, mainAlarmAdapter.getDatas().get(position).getErrorInfo()).show();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        //三种数据
        textElec = getView().findViewById(R.id.textElec);
        textGas = getView().findViewById(R.id.textGas);
        textWater = getView().findViewById(R.id.textWater);

        getView().findViewById(R.id.linearElec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "what" values POWER, GAS_CONSUMPTION and WATER are the same type codes that
                // dataRunnable matches in the monthly response.
                startActivity(new Intent(activity, ConsumptionActivity.class).putExtra("what", "POWER"));
            }
        });

        getView().findViewById(R.id.linearGas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ConsumptionActivity.class).putExtra("what", "GAS_CONSUMPTION"));
            }
        });

        getView().findViewById(R.id.linearWater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ConsumptionActivity.class).putExtra("what", "WATER"));
            }
        });


        getView().findViewById(R.id.btnControlInDoor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scene codes INDOOR and OUTDOOR are the same values passed to
                // SceneSetActivity by the two settings links below.
                controlScene("INDOOR");
            }
        });

        getView().findViewById(R.id.btnControlOutDoor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlScene("OUTDOOR");
            }
        });

        getView().findViewById(R.id.textHomeSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SceneSetActivity.class).putExtra("what", "INDOOR"));
            }
        });

        getView().findViewById(R.id.textOutSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SceneSetActivity.class).putExtra("what", "OUTDOOR"));
            }
        });




        //切换区域

        textLiv = getView().findViewById(R.id.textLiv);
        textBed = getView().findViewById(R.id.textBed);
        textWc = getView().findViewById(R.id.textWc);
        viewLiv = getView().findViewById(R.id.viewLiv);
        viewBed = getView().findViewById(R.id.viewBed);
        viewWc = getView().findViewById(R.id.viewWc);

        textLiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each room tab repeats the same three steps: it colours its own label yellow and
                // the other two grey, shows only its own underline, and then attaches its room
                // fragment.
                textLiv.setTextColor(getResources().getColor(R.color.m_yellow));
                textBed.setTextColor(getResources().getColor(R.color.m_textshenhui));
                textWc.setTextColor(getResources().getColor(R.color.m_textshenhui));

                viewLiv.setVisibility(View.VISIBLE);
                viewBed.setVisibility(View.INVISIBLE);
                viewWc.setVisibility(View.INVISIBLE);

                switchView(livingFragment, "LIVINGROOM");
            }
        });

        textBed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textLiv.setTextColor(getResources().getColor(R.color.m_textshenhui));
                textBed.setTextColor(getResources().getColor(R.color.m_yellow));
                textWc.setTextColor(getResources().getColor(R.color.m_textshenhui));

                viewLiv.setVisibility(View.INVISIBLE);
                viewBed.setVisibility(View.VISIBLE);
                viewWc.setVisibility(View.INVISIBLE);

                switchView(bedFragment, "BEDROOM");
            }
        });

        textWc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textLiv.setTextColor(getResources().getColor(R.color.m_textshenhui));
                textBed.setTextColor(getResources().getColor(R.color.m_textshenhui));
                textWc.setTextColor(getResources().getColor(R.color.m_yellow));

                viewLiv.setVisibility(View.INVISIBLE);
                viewBed.setVisibility(View.INVISIBLE);
                viewWc.setVisibility(View.VISIBLE);

                switchView(wcFragment, "WC");
            }
        });

        // The tab listeners read these fields only when clicked, so creating the fragments after
        // the listeners are wired is enough.
        livingFragment = new PosFragment();
        bedFragment = new PosFragment();
        wcFragment = new PosFragment();

        // Shows the living room on first display, which matches the initial tab state the layout
        // is expected to have.
        switchView(livingFragment, "LIVINGROOM");

        //订阅
        EventBus.getDefault().register(this);
    }

    /**
     * Called on the main thread for every String posted on the default bus. "getAlarmData" only
     * redraws the adapter's current list, and "key:value" events are split on colons, with
     * "setphoto" loading the value as the avatar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String event) {
        LogUtil.e("cxypost", "" + event);
        if (event.equals("getAlarmData")) {
            mainAlarmAdapter.notifyDataSetChanged();
        }

        String[] buf = event.split(":");
        if (buf.length > 1) {
            switch (buf[0]) {
                case "setphoto":
                    // Both the memory cache and the disk cache are skipped, so a new photo at the
                    // same address is fetched again instead of being served from a cache.
                    Glide.with(activity).load(buf[1]).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(circleimgmain);
                    break;
                case "updatephoto":
                    break;
                default:


            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Removing the pending runnables stops both loops; otherwise they would keep rescheduling
        // themselves and writing to views that no longer exist.
        tempHandler.removeCallbacks(tempRunnable);
        dataHandler.removeCallbacks(dataRunnable);
    }

    @Override
    protected void initData() {
        // The avatar is loaded with caching turned off, for the same reason as the setphoto event.
        Glide.with(activity).load(ApiContent.BASE_URL + ApiContent.AVATAR + "?avatar=" + BaseData.avatar).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(circleimgmain);
        // getLastData first paints whatever BaseData holds from earlier runs, so the screen is
        // filled before any network reply arrives.
        getLastData();
        // Posting rather than calling the runnables directly starts each loop, and each loop then
        // schedules its own next run.
        tempHandler.post(tempRunnable);
        dataHandler.post(dataRunnable);

        getAlarmData();
    }


    public void getAlarmData() {

        // Sends a request until one per fragment instance has been answered; after that the
        // "getAlarmData" event only redraws the adapter's current list.
        if (!isGet) {
            isGet = true;
            HisAlarmRequest hisAlarmRequest = new HisAlarmRequest();
            hisAlarmRequest.setPageNo(1);
            // Requests page 1 with a page size of 2, which is all the fixed-height list on this
            // screen shows.
            hisAlarmRequest.setPageSize(2);

            LogUtil.e("cxy", new Gson().toJson(hisAlarmRequest));
            ApiContent.getHisAlarm(hisAlarmRequest).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<HisAlarmResponse>() {
                @Override
                public void onNext(HisAlarmResponse hisAlarmResponse) {
                    LogUtil.e("cxy", new Gson().toJson(hisAlarmResponse));
                    if (hisAlarmResponse.getCode() == 200) {
                        // The list is kept in BaseData.lastdata so getLastData can show it again
                        // without a request.
                        BaseData.lastdata = hisAlarmResponse.getData().getList();

                        mainAlarmAdapter.setDatas(BaseData.lastdata);
                        mainAlarmAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // Lets the next getAlarmData ask again.
                    isGet = false;
                }

                @Override
                public void onComplete() {

                }
            });
        }


    }

    /**
     * Repaints every part of the dashboard from the cached static fields in BaseData without any
     * network access; tempHandler's handleMessage repeats its weather part.
     */
    public void getLastData() {

        String d = DateUtil.getDay();
        textTime.setText(d);
        // The order of the checks matters: "雷阵雨" (thunderstorm) contains "雨" (rain), so it is
        // tested first to get the thunder icon, and text that matches nothing falls back to the
        // sunny icon.
        if (BaseData.textCN.contains("多云")) {
            imgTemp.setBackgroundResource(R.mipmap.icon_cloudy);
        } else if (BaseData.textCN.contains("雾")) {
            imgTemp.setBackgroundResource(R.mipmap.icon_fog);
        } else if (BaseData.textCN.contains("霾")) {
            imgTemp.setBackgroundResource(R.mipmap.icon_haze);
        } else if (BaseData.textCN.contains("雷阵雨")) {
            imgTemp.setBackgroundResource(R.mipmap.icon_thunder);
        } else if (BaseData.textCN.contains("雨")) {
            imgTemp.setBackgroundResource(R.mipmap.icon_light_rain);
        } else if (BaseData.textCN.contains("雪")) {
            imgTemp.setBackgroundResource(R.mipmap.icon_light_snow);
        } else if (BaseData.textCN.contains("阴")) {
            imgTemp.setBackgroundResource(R.mipmap.icon_overcast_sky);
        } else if (BaseData.textCN.contains("晴")) {
            imgTemp.setBackgroundResource(R.mipmap.icon_sunny);
        } else {
            imgTemp.setBackgroundResource(R.mipmap.icon_sunny);
        }
        textTemp.setText(BaseData.textTemp);
        textTimeCN.setText(DateUtil.getTimeCN());


        mainAlarmAdapter.setDatas(BaseData.lastdata);
        mainAlarmAdapter.notifyDataSetChanged();


        // A null useVal leaves the label unchanged, for example before the first consumption reply
        // has been stored.
        if (BaseData.elecBean.getUseVal() != null) {
            textElec.setText(adapText(BaseData.elecBean.getUseVal()) + "");
        }

        if (BaseData.gasBean.getUseVal() != null) {
            textGas.setText(adapText(BaseData.gasBean.getUseVal()) + "");
        }

        if (BaseData.waterBean.getUseVal() != null) {
            textWater.setText(adapText(BaseData.waterBean.getUseVal()) + "");
        }

    }


    /**
     * Shortens numbers above 1000 to thousands with one decimal and a "k" suffix: "2500" becomes
     * "2.5k", while "1000" and "800" are returned unchanged. Text that does not parse as a float
     * is logged and returned as given.
     */
    public String adapText(String str) {


        String result = str;
        try {
            float f = Float.parseFloat(str);
            if (f > 1000) {
                f = f / 1000;
                result = String.format("%.1f", f) + "k";
                LogUtil.e("ccccccc", result);
            }
            return result;
        } catch (Exception e) {

            Log.e("try", "" + e.toString());
        }
        return str;
    }


    /**
     * Receives the empty message that the pool thread sends after it stores new weather data, and
     * updates the views here instead of on the worker thread.
     */
    Handler tempHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String d = DateUtil.getDay();
            textTime.setText(d);
            if (BaseData.textCN.contains("多云")) {
                imgTemp.setBackgroundResource(R.mipmap.icon_cloudy);
            } else if (BaseData.textCN.contains("雾")) {
                imgTemp.setBackgroundResource(R.mipmap.icon_fog);
            } else if (BaseData.textCN.contains("霾")) {
                imgTemp.setBackgroundResource(R.mipmap.icon_haze);
            } else if (BaseData.textCN.contains("雷阵雨")) {
                imgTemp.setBackgroundResource(R.mipmap.icon_thunder);
            } else if (BaseData.textCN.contains("雨")) {
                imgTemp.setBackgroundResource(R.mipmap.icon_light_rain);
            } else if (BaseData.textCN.contains("雪")) {
                imgTemp.setBackgroundResource(R.mipmap.icon_light_snow);
            } else if (BaseData.textCN.contains("阴")) {
                imgTemp.setBackgroundResource(R.mipmap.icon_overcast_sky);
            } else if (BaseData.textCN.contains("晴")) {
                imgTemp.setBackgroundResource(R.mipmap.icon_sunny);
            } else {
                imgTemp.setBackgroundResource(R.mipmap.icon_sunny);
            }
            textTemp.setText(BaseData.textTemp);
            textTimeCN.setText(DateUtil.getTimeCN());
        }
    };

    /**
     * Each run hands the weather request to a pool thread and then reschedules itself on
     * tempHandler, so the 30 second cadence does not depend on how long the request takes.
     */
    Runnable tempRunnable = new Runnable() {
        @Override
        public void run() {


            //需要在子线程中处理的逻辑

            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A blocking HTTP call, which is why it runs on the thread pool and not on
                        // the main thread.
                        String result = MOkhttpUtils.get("http://wthrcdn.etouch.cn/weather_mini?city=" + "福州");

                        TempResponse tempResponse = new Gson().fromJson(result, TempResponse.class);
                        // Only the first forecast entry is used: its type is shown as weather
                        // text, and its high and low become the temperature line.
                        BaseData.textCN = tempResponse.getData().getForecast().get(0).getType();
                        BaseData.textTemp = "今日气温：" + tempResponse.getData().getForecast().get(0).getHigh() + "，" + tempResponse.getData().getForecast().get(0).getLow();
                        // Any failure in the request or in parsing lands in the catch block before
                        // this line, so the views keep the previous weather.
                        tempHandler.sendEmptyMessage(0);
                    } catch (Exception e) {

                        Log.e("try", "" + e.toString());
                    }
                }
            });


            tempHandler.postDelayed(tempRunnable, 30 * 1000);//再次执行
        }
    };


    /**
     * A plain handler used only to delay dataRunnable; no messages are sent to it.
     */
    Handler dataHandler = new Handler();


    Runnable dataRunnable = new Runnable() {


        @Override
        public void run() {
            // The reply is handled on the main thread, so the labels can be set directly in
            // onNext.
            ApiContent.getMonthCon().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<MonthConResponse>() {
                @Override
                public void onNext(MonthConResponse monthConResponse) {
                    LogUtil.e("cxymo", new Gson().toJson(monthConResponse));

                    if (monthConResponse.getCode() == 200) {


                        // Each of the three loops keeps the first entry with its type code; if no
                        // entry matches, the bean from the previous run stays in BaseData.
                        for (int i = 0; i < monthConResponse.getData().size(); i++) {
                            if (monthConResponse.getData().get(i).getTypeCode().equals("POWER")) {
                                BaseData.elecBean = monthConResponse.getData().get(i);
                                break;
                            }
                        }

                        for (int i = 0; i < monthConResponse.getData().size(); i++) {
                            if (monthConResponse.getData().get(i).getTypeCode().equals("GAS_CONSUMPTION")) {
                                BaseData.gasBean = monthConResponse.getData().get(i);
                                break;
                            }
                        }

                        for (int i = 0; i < monthConResponse.getData().size(); i++) {
                            if (monthConResponse.getData().get(i).getTypeCode().equals("WATER")) {
                                BaseData.waterBean = monthConResponse.getData().get(i);
                                break;
                            }
                        }

                        if (BaseData.elecBean.getUseVal() != null) {
                            textElec.setText(adapText(BaseData.elecBean.getUseVal()) + "");
                        }
                        if (BaseData.gasBean.getUseVal() != null) {
                            textGas.setText(adapText(BaseData.gasBean.getUseVal()) + "");
                        }

                        if (BaseData.waterBean.getUseVal() != null) {
                            textWater.setText(adapText(BaseData.waterBean.getUseVal()) + "");
                        }


                    }

                }

                // Errors are ignored, and the labels keep their last values until the next hourly
                // run.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
            // 1000 × 60 × 60 = 3,600,000 ms. The next run is scheduled right after the request is
            // started, whether or not it succeeds.
            dataHandler.postDelayed(dataRunnable, 1000 * 60 * 60);// 1h
        }
    };


    /**
     * Sends a scene command and reports the result as a toast: "操作成功！" (operation succeeded) when
     * the code is 200, otherwise the server's own message.
     */
    public void controlScene(String scene) {
        ApiContent.controlScene(scene).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                LogUtil.e("cxy", new Gson().toJson(baseResponse));
                if (baseResponse.getCode() == 200) {
                    ToastUtils.toast(context, "操作成功！");
                } else {
                    ToastUtils.toast(context, baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {

                // Network or parse failures show the custom toast asking the user to check the
                // connection.
                ToastUtils.toastCustom(context, "未能连接至服务端，请检查网络。");

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Replaces whatever fragment is in R.id.controlcontent with the given one, tagged with the
     * room code; a fragment that is already attached is left as is, so tapping the current tab
     * does nothing.
     */
    public void switchView(Fragment fragment, String what) {


        // replace detaches the previous room fragment, so it reports not added afterwards and can
        // be attached again when its tab is tapped.
        if (!fragment.isAdded())
            //  getSupportFragmentManager v4包的fragment 调用activity的
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.controlcontent, fragment, what).commit();


    }
}
