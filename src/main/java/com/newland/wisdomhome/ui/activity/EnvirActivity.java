/*
 * Shows a location's environment history as one chart panel per sensor type (air quality,
 * temperature, humidity, noise, light), switchable between a day range and a month range.
 * Checkboxes show or hide the panels, and two tabs move an indicator and call getDay or getMonth;
 * initData loads the day range first. Both loaders pass each matching series to setView, which
 * parses it and rebuilds that panel's chart, then slide all five panels in 300 ms apart. The
 * request and handler fields hold this async work and are released in onDestroy, and the panel
 * fields set in initView must exist before any response arrives.
 */
package com.newland.wisdomhome.ui.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.response.EnvirResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.view.AchartView;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class EnvirActivity extends BaseActivity {
    CheckBox checkboxAir, checkboxTemp, checkboxHumi, checkboxVoice, checkboxLight;
    FrameLayout layoutAir, layoutTemp, layoutHumi, layoutVoice, layoutLight;
    AchartView airView, tempView, humiView, voiceView, lightView;
    View viewDay, viewMonth;
    /**
     * Location key read from the intent in initData and passed unchanged to both API calls;
     * setView's parameter of the same name shadows it.
     */
    String what = "";
    /** The day or month request in flight; the next one, or leaving the screen, cancels it. */
    SerialDisposable request = new SerialDisposable();
    /** Runs the panels' staggered slide-ins; whatever is still queued goes with the screen. */
    Handler handler = new Handler();

    @Override
    protected int setLayoutID() {
        return R.layout.activity_envir;
    }

    @Override
    protected void initView() {
        initTitle("环境变化情况");
        checkboxAir = (CheckBox) findViewById(R.id.checkboxAir);
        checkboxTemp = (CheckBox) findViewById(R.id.checkboxTemp);
        checkboxHumi = (CheckBox) findViewById(R.id.checkboxHumi);
        checkboxVoice = (CheckBox) findViewById(R.id.checkboxVoice);
        checkboxLight = (CheckBox) findViewById(R.id.checkboxLight);

        layoutAir = (FrameLayout) findViewById(R.id.layoutwAir);
        layoutTemp = (FrameLayout) findViewById(R.id.layoutTemp);
        layoutHumi = (FrameLayout) findViewById(R.id.layoutHumi);
        layoutVoice = (FrameLayout) findViewById(R.id.layoutVoice);
        layoutLight = (FrameLayout) findViewById(R.id.layoutLight);

        viewDay = findViewById(R.id.viewDay);
        viewMonth = findViewById(R.id.viewMonth);

        // Checking plays the down animation and shows the panel; unchecking hides it with GONE and
        // no animation, so the panel gives up its space. The next four listeners repeat this for
        // their own panels.
        checkboxAir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutAir.startAnimation(AnimationUtils.loadAnimation(context, R.anim.down));
                    layoutAir.setVisibility(View.VISIBLE);
                } else {
                    layoutAir.setVisibility(View.GONE);
                }
            }
        });
        checkboxTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutTemp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.down));
                    layoutTemp.setVisibility(View.VISIBLE);
                } else {
                    layoutTemp.setVisibility(View.GONE);
                }
            }
        });
        checkboxHumi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutHumi.startAnimation(AnimationUtils.loadAnimation(context, R.anim.down));
                    layoutHumi.setVisibility(View.VISIBLE);
                } else {
                    layoutHumi.setVisibility(View.GONE);
                }
            }
        });
        checkboxVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutVoice.startAnimation(AnimationUtils.loadAnimation(context, R.anim.down));
                    layoutVoice.setVisibility(View.VISIBLE);
                } else {
                    layoutVoice.setVisibility(View.GONE);
                }
            }
        });
        checkboxLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutLight.startAnimation(AnimationUtils.loadAnimation(context, R.anim.down));
                    layoutLight.setVisibility(View.VISIBLE);
                } else {
                    layoutLight.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.textDay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unused tab's indicator goes INVISIBLE rather than GONE, so it keeps its
                // space and the tab row does not shift.
                viewDay.setVisibility(View.VISIBLE);
                viewMonth.setVisibility(View.INVISIBLE);
                // Re-tapping the same tab refetches; the new request replaces the one in flight.
                getDay();
            }
        });
        findViewById(R.id.textMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDay.setVisibility(View.INVISIBLE);
                viewMonth.setVisibility(View.VISIBLE);
                getMonth();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops late responses from touching views, and removing with a null token drops
        // every queued slide-in runnable.
        request.dispose();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initData() {
        // getStringExtra returns null when the extra is missing, replacing the empty default.
        what = getIntent().getStringExtra("what");
        getDay();
    }

    public void getDay() {
        // SerialDisposable.set disposes the previous request, so only the latest tab's response is
        // handled; results are moved to the main thread because onNext changes views.
        request.set(ApiContent.getDayByPos(what).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<EnvirResponse>() {
            @Override
            public void onNext(EnvirResponse envirResponse) {
                LogUtil.e("cxy", new Gson().toJson(envirResponse));
                // Only code 200 updates the panels; any other code leaves the current charts and
                // shows the server's message.
                if (envirResponse.getCode() == 200) {
                    for (int i = 0; i < envirResponse.getData().size(); i++) {
                        // Type codes other than these five are ignored; if one type appears twice,
                        // the later entry's chart replaces the earlier one.
                        switch (envirResponse.getData().get(i).getTypeCode()) {
                            case "AIR_QUALITY":
                                setView("AIR_QUALITY", envirResponse.getData().get(i).getDeviceValueList(), "day");
                                break;
                            case "TEMP":
                                setView("TEMP", envirResponse.getData().get(i).getDeviceValueList(), "day");
                                break;
                            case "HUMI":
                                setView("HUMI", envirResponse.getData().get(i).getDeviceValueList(), "day");
                                break;
                            case "NOISE":
                                setView("NOISE", envirResponse.getData().get(i).getDeviceValueList(), "day");
                                break;
                            case "LIGHT_SENSOR":
                                setView("LIGHT_SENSOR", envirResponse.getData().get(i).getDeviceValueList(), "day");
                                break;
                        }
                    }
                    // The slide-ins are staggered: air at 0 ms, then temperature, humidity, noise
                    // and light at 300, 600, 900 and 1200 ms. All five panels animate whether or
                    // not their data arrived or their checkbox is checked.
                    layoutAir.startAnimation(AnimationUtils.loadAnimation(context, R.anim.left));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutTemp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.left));
                        }
                    }, 300);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutHumi.startAnimation(AnimationUtils.loadAnimation(context, R.anim.left));
                        }
                    }, 600);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutVoice.startAnimation(AnimationUtils.loadAnimation(context, R.anim.left));
                        }
                    }, 900);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutLight.startAnimation(AnimationUtils.loadAnimation(context, R.anim.left));
                        }
                    }, 1200);
                } else {
                    // Non-200 responses end here, and no animation plays.
                    ToastUtils.toast(context, envirResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network or stream failures show a fixed message; charts from the previous range
                // stay on screen.
                ToastUtils.toastCustom(context, "未能连接至服务端，请检查网络。");
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    public void getMonth() {
        // Same flow as getDay, but labels use the month format and panels slide with the right
        // animation instead of left.
        request.set(ApiContent.getMonthByPos(what).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<EnvirResponse>() {
            @Override
            public void onNext(EnvirResponse envirResponse) {
                LogUtil.e("cxy", new Gson().toJson(envirResponse));
                // As in getDay, only code 200 rebuilds charts.
                if (envirResponse.getCode() == 200) {
                    for (int i = 0; i < envirResponse.getData().size(); i++) {
                        switch (envirResponse.getData().get(i).getTypeCode()) {
                            case "AIR_QUALITY":
                                setView("AIR_QUALITY", envirResponse.getData().get(i).getDeviceValueList(), "month");
                                break;
                            case "TEMP":
                                setView("TEMP", envirResponse.getData().get(i).getDeviceValueList(), "month");
                                break;
                            case "HUMI":
                                setView("HUMI", envirResponse.getData().get(i).getDeviceValueList(), "month");
                                break;
                            case "NOISE":
                                setView("NOISE", envirResponse.getData().get(i).getDeviceValueList(), "month");
                                break;
                            case "LIGHT_SENSOR":
                                setView("LIGHT_SENSOR", envirResponse.getData().get(i).getDeviceValueList(), "month");
                                break;
                        }
                    }
                    // Same 0/300/600/900/1200 ms stagger as the day view, with the right
                    // animation.
                    layoutAir.startAnimation(AnimationUtils.loadAnimation(context, R.anim.right));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutTemp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.right));
                        }
                    }, 300);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutHumi.startAnimation(AnimationUtils.loadAnimation(context, R.anim.right));
                        }
                    }, 600);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutVoice.startAnimation(AnimationUtils.loadAnimation(context, R.anim.right));
                        }
                    }, 900);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutLight.startAnimation(AnimationUtils.loadAnimation(context, R.anim.right));
                        }
                    }, 1200);
                } else {
                    // Server-side failure: the message is shown and the panels keep their old
                    // charts.
                    ToastUtils.toast(context, envirResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Connection failure leaves whatever charts are already displayed.
                ToastUtils.toastCustom(context, "未能连接至服务端，请检查网络。");
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Converts one sensor series into parallel y values and x labels, then replaces that type's
     * chart. A "day" value for what picks time-of-day labels, and any other value gives month
     * labels.
     */
    public void setView(String typecode, ArrayList<EnvirResponse.DataBean.DataValue> values, String what) {
        ArrayList<Float> yvalue = new ArrayList<>();
        ArrayList<String> xValue = new ArrayList<>();
        for (int j = 0; j < values.size(); j++) {
            // only the integer part is plotted; unparsable values become 0
            try {
                // For example, "23.7" splits to "23" and plots 23.0, while "abc" or a null value
                // throws, is caught, and plots 0, so y always stays the same length as x.
                yvalue.add(Float.parseFloat(values.get(j).getDeviceVal().split("\\.")[0]));
            } catch (Exception e) {
                yvalue.add(0f);
                Log.e("try", "" + e.toString());
            }
            // x axis label: HH:mm for a day, MM-dd for a month
            if (what.equals("day")) {
                // With a "yyyy-MM-dd HH:mm:ss" timestamp, characters 11 to 15 are HH:mm. This runs
                // outside the try, so it assumes at least 16 characters.
                xValue.add(values.get(j).getGatherTime().substring(11, 16));
            } else {
                // Characters 5 to 9 of the same format are MM-dd.
                xValue.add(values.get(j).getGatherTime().substring(5, 10));
            }

        }
        // An empty series leaves the panel's existing chart untouched. Both lists grow one item
        // per value, so checking either one gives the same result.
        if (yvalue.size() > 0 && xValue.size() > 0) {
            switch (typecode) {
                case "AIR_QUALITY":
                    // Old content is cleared before a fresh chart is built, so repeated loads
                    // don't stack charts inside the panel.
                    layoutAir.removeAllViews();
                    // A new chart object is created on each load, tinted with this type's line
                    // color, and stored in the field, replacing the previous one.
                    airView = new AchartView(context, getResources().getColor(R.color.m_yellow_line));
                    layoutAir.addView(airView.getLineView());
                    airView.updateView(yvalue, xValue);
                    break;
                case "TEMP":
                    layoutTemp.removeAllViews();
                    tempView = new AchartView(context, getResources().getColor(R.color.m_temp_line));
                    layoutTemp.addView(tempView.getLineView());
                    tempView.updateView(yvalue, xValue);
                    break;
                case "HUMI":
                    layoutHumi.removeAllViews();
                    humiView = new AchartView(context, getResources().getColor(R.color.m_humi_line));
                    layoutHumi.addView(humiView.getLineView());
                    humiView.updateView(yvalue, xValue);
                    break;
                case "NOISE":
                    layoutVoice.removeAllViews();
                    voiceView = new AchartView(context, getResources().getColor(R.color.m_voice_line));
                    // Noise and light are drawn as bar charts; the other three types use line
                    // charts.
                    layoutVoice.addView(voiceView.getBarView());
                    voiceView.updateView(yvalue, xValue);
                    break;
                case "LIGHT_SENSOR":
                    layoutLight.removeAllViews();
                    lightView = new AchartView(context, getResources().getColor(R.color.m_light_line));
                    layoutLight.addView(lightView.getBarView());
                    lightView.updateView(yvalue, xValue);
                    break;
            }
        }
    }
}
