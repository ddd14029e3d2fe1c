/*
 * Shows one household utility (electricity, gas or water, chosen by the "what" intent extra) as a
 * dial of the current usage value, a line chart of monthly usage and a list of yearly comparison
 * rows. initView sets labels, icon, line color and the dial from the cached BaseData bean for that
 * utility, and builds a non-scrolling list with an empty adapter. initData then starts two server
 * requests keyed by the same "what" code. Their results arrive on the main thread: one fills a
 * chart inside the achartview frame and the other fills the list adapter. Both requests depend on
 * what and color having been set by initView.
 */
package com.newland.wisdomhome.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.response.MonthByCodeResponse;
import com.newland.wisdomhome.model.response.YearConResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.adapter.ListComAdapter;
import com.newland.wisdomhome.ui.view.AchartView;
import com.newland.wisdomhome.ui.view.ClockView;
import com.newland.wisdomhome.utils.DateUtil;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class ConsumptionActivity extends BaseActivity {

    TextView textName;
    TextView textElec;
    TextView textTime;
    TextView textNum;
    TextView textLineName;
    TextView textYear;
    TextView textCom;
    FrameLayout achartLayout;
    ClockView clockView;
    RecyclerView listCom;
    ImageView imgIcon;

    ListComAdapter listComAdapter;

    /**
     * Utility code from the intent, one of "POWER", "GAS_CONSUMPTION" or "WATER"; it is also the
     * query code sent to both requests.
     */
    String what = "";
    /**
     * Line and dial color resolved in the switch; it stays 0 if what matches no case.
     */
    int color;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_consumption;
    }

    @Override
    protected void initView() {
        textName = (TextView) findViewById(R.id.textName);
        textElec = (TextView) findViewById(R.id.textElec);
        textTime = (TextView) findViewById(R.id.textTime);
        textNum = (TextView) findViewById(R.id.textNum);
        textLineName = (TextView) findViewById(R.id.textLineName);
        textYear = (TextView) findViewById(R.id.textYear);
        textCom = (TextView) findViewById(R.id.textCom);
        achartLayout = (FrameLayout) findViewById(R.id.achartview);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        // Heading shows the current year and month from DateUtil, each followed by its Chinese
        // unit character.
        textTime.setText(DateUtil.getyyyy() + "年" + DateUtil.getMM() + "月");
        what = getIntent().getStringExtra("what");
        // Every case sets the same group of labels, unit, color and icon. Each copies the cached
        // useVal into textNum only when it is non-null, so otherwise textNum keeps its layout
        // text.
        switch (what) {
            case "POWER"://电量
            initTitle("家庭用电量情况");

            textName.setText("用电量");
            textElec.setText("度");
            textLineName.setText("本月家庭用电量");
            textYear.setText("近12个月家庭用电情况");
            textCom.setText("用量（度）");
            color = this.getResources().getColor(R.color.m_orange_line);
            imgIcon.setBackgroundResource(R.mipmap.icon_electric_small);
            if (BaseData.elecBean.getUseVal() != null) {
                textNum.setText(BaseData.elecBean.getUseVal());
            }
            break;

            case "GAS_CONSUMPTION"://气量
            initTitle("家庭煤气用量情况");

            textName.setText("燃气量");
            textElec.setText("立方");
            textLineName.setText("本月煤气用量");
            textYear.setText("近12个月煤气用量情况");
            textCom.setText("用量（立方）");
            color = this.getResources().getColor(R.color.m_yellow_line);
            imgIcon.setBackgroundResource(R.mipmap.icon_fire_small);
            if (BaseData.gasBean.getUseVal() != null) {
                textNum.setText(BaseData.gasBean.getUseVal());
            }
            break;

            case "WATER"://水量
            initTitle("家庭用水量情况");//本月家庭用水量等水值单位为吨

            textName.setText("用水量");
            textElec.setText("吨");
            textLineName.setText("本月家庭用水量");
            textYear.setText("近12个月家庭用水情况");
            textCom.setText("用量（吨）");
            color = this.getResources().getColor(R.color.m_blue_line);
            imgIcon.setBackgroundResource(R.mipmap.icon_water_small);
            if (BaseData.waterBean.getUseVal() != null) {
                textNum.setText(BaseData.waterBean.getUseVal());
            }
            break;
        }

        clockView = (ClockView) findViewById(R.id.clockview);
        // The dial takes its text from textNum after the switch, so whatever the switch left there
        // is what gets displayed.
        clockView.setValueColor(color, textNum.getText().toString());
        // Parsing the same text gives the dial's fill: "12.5" gives 12.5f, while empty or
        // non-numeric text throws and falls back to 0.
        try {
            clockView.setCompleteDegree(Float.parseFloat(textNum.getText().toString()));
        } catch (Exception e) {
            clockView.setCompleteDegree(0);
            Log.e("try", "" + e.toString());
        }

        listCom = (RecyclerView) findViewById(R.id.listCom);
        // The anonymous subclass returns false from canScrollVertically, so the list itself never
        // scrolls vertically.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        listCom.setLayoutManager(linearLayoutManager);

        // The adapter starts empty; getYearCon supplies its rows later.
        listComAdapter = new ListComAdapter(context);
        listCom.setAdapter(listComAdapter);

    }

    @Override
    protected void initData() {
        // Both requests start at once and neither waits for the other, so their observers may run
        // in either order.
        getMonthConsumption();
        getYearCon();
    }

    /**
     * Requests the monthly series for what and builds parallel value and date lists. A new
     * AchartView is added to achartLayout only when the series has at least one point.
     */
    private void getMonthConsumption() {
        disposables.add(ApiContent.getMonthByCode(what)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<MonthByCodeResponse>() {
                    @Override
                    public void onNext(final MonthByCodeResponse monthByCodeResponse) {
                        LogUtil.e("cxy", new Gson().toJson(monthByCodeResponse));
                        // Only code 200 is handled; other codes are dropped without any feedback.
                        if (monthByCodeResponse.getCode() == 200) {
                            ArrayList<Float> floats = new ArrayList<>();
                            ArrayList<String> date = new ArrayList<>();
                            // Each entry adds exactly one value and one date, so both lists stay
                            // the same length and aligned by index.
                            for (int i = 0; i < monthByCodeResponse.getData().size(); i++) {
                                try {
                                    floats.add(Float.parseFloat(monthByCodeResponse.getData().get(i).getUsage_val()));
                                } catch (Exception e) {
                                    // An unparseable usage_val becomes 0f instead of being
                                    // skipped, which keeps it paired with its date; for example
                                    // ["3.2","x"] yields [3.2, 0.0].
                                    floats.add(0f);
                                    Log.e("try", "" + e.toString());
                                }
                                date.add(monthByCodeResponse.getData().get(i).getCreate_date());
                            }
                            if (floats.size() > 0 && date.size() > 0) {
                                // The chart is built with the color chosen in initView, and its
                                // view is attached to the frame before updateView draws the
                                // points.
                                achartView = new AchartView(context, color);
                                achartLayout.addView(achartView.getLineView());
                                achartView.updateView(floats, date);
                            }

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
     * Chart created in the monthly response; it stays null until a non-empty series arrives.
     */
    AchartView achartView;

    /**
     * Requests the yearly comparison rows for what and hands them to the list adapter on the main
     * thread.
     */
    private void getYearCon() {
        disposables.add(ApiContent.getYearCon(what)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<YearConResponse>() {
                    @Override
                    public void onNext(final YearConResponse yearConResponse) {
                        LogUtil.e("cxy", new Gson().toJson(yearConResponse));
                        if (yearConResponse.getCode() == 200) {
                            // Replaces the adapter's rows, then notifies so the list rebinds.
                            // Non-200 codes leave the list unchanged.
                            listComAdapter.setDatas(yearConResponse.getData());
                            listComAdapter.notifyDataSetChanged();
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
