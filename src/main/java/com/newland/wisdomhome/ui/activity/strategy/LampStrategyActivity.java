/*
 * Edits the lighting strategy for one room in a dialog screen, then posts it back. initData reads
 * the room and device type from the intent, sets the title and loads the room's lamps. Only after
 * that load succeeds does it call getData, which fetches any stored strategy and fills the form
 * from it. Lamp ticks are restored inside the already-loaded adapter list, so this order matters.
 * The start button turns the form into a DeviceStrategy and posts it. A 200 reply closes the
 * screen. The fields textvalue, id, pos and deviceTypeCode are shared between the loading and
 * saving paths.
 */
package com.newland.wisdomhome.ui.activity.strategy;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.request.DeviceStrategy;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.DeviceStrategyResponse;
import com.newland.wisdomhome.model.response.LampListResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.activity.DialogActivity;
import com.newland.wisdomhome.ui.adapter.LampSelectAdapter;
import com.newland.wisdomhome.ui.adapter.TimeAdapter;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LampStrategyActivity extends DialogActivity {
    RadioButton radioLamp, radioRan, radioall, radioone;
    CheckBox checkboxValue, checkboxtime;
    RecyclerView listLamp, listTime;
    /**
     * Holds the spinner position as a string, such as "2" for the third item. It is written by the
     * spinner listener or by a loaded strategy, and is sent as the script value only while
     * checkboxValue is checked.
     */
    String textvalue = "";
    LampSelectAdapter lampAdapter;
    TimeAdapter timeAdapter;
    TextView textName;
    Spinner spinnervalue;
    EditText edit;
    /**
     * Both are filled from the intent extras "type" and "pos" in initData. pos chooses the title
     * and is sent with both loads and with the save as posCode.
     */
    String deviceTypeCode = "", pos = "";
    /**
     * Stays null until getData finds a stored strategy with an id. The save sends whatever this
     * holds at the time.
     */
    String id;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_lamp_strategy;
    }

    @Override
    protected void initView() {

        textName = (TextView) findViewById(R.id.textName);
        spinnervalue = (Spinner) findViewById(R.id.spinnervalue);
        edit = (EditText) findViewById(R.id.edit);
        radioLamp = (RadioButton) findViewById(R.id.radioLamp);
        radioRan = (RadioButton) findViewById(R.id.radioRam);
        radioone = (RadioButton) findViewById(R.id.radioone);
        radioall = (RadioButton) findViewById(R.id.radioall);

        checkboxValue = (CheckBox) findViewById(R.id.checkboxValue);
        checkboxtime = (CheckBox) findViewById(R.id.checkboxtime);

        listTime = (RecyclerView) findViewById(R.id.listTime);
        // Overriding canScrollVertically to return false stops this list from scrolling on its
        // own; the same is done for the lamp grid.
        LinearLayoutManager layoutManagerTime = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                //禁止滚动
                return false;
            }
        };
        listTime.setLayoutManager(layoutManagerTime);
        timeAdapter = new TimeAdapter(context);
        listTime.setAdapter(timeAdapter);

        listLamp = (RecyclerView) findViewById(R.id.listLamp);
        // Two-column grid, so for example five lamps take three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2) {
            @Override
            public boolean canScrollVertically() {
                //禁止滚动
                return false;
            }
        };
        listLamp.setLayoutManager(layoutManager);
        lampAdapter = new LampSelectAdapter(context);
        listLamp.setAdapter(lampAdapter);


        // Unchecking resets the spinner to its first item and disables it. Checking only
        // re-enables it; the value is taken from textvalue at save time.
        checkboxValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    spinnervalue.setEnabled(true);
                } else {
                    spinnervalue.setSelection(0);
                    spinnervalue.setEnabled(false);
                }
            }
        });
        // Every toggle swaps in a fresh TimeAdapter, so any times entered before are dropped.
        // Checking then seeds one "09:00" entry that the user can edit.
        checkboxtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                timeAdapter = new TimeAdapter(context);
                listTime.setAdapter(timeAdapter);
                if (isChecked) {
                    timeAdapter.getDatas().add("09:00");
                }
            }
        });


        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rest of the handler runs only when isFastClick returns true; otherwise the
                // click is ignored.
                if (!ToastUtils.isFastClick()) {
                    return;
                }
                DeviceStrategy strategyRequest = new DeviceStrategy();

                // Exactly one lamp mode is read: chosen lamps, a random count, or neither, which
                // aborts with a toast.
                if (radioLamp.isChecked()) {
                    ArrayList<String> lamps = new ArrayList<>();
                    String devices = "";
                    for (int i = 0; i < lampAdapter.getDatas().size(); i++) {
                        if (lampAdapter.getDatas().get(i).isChecked()) {
                            lamps.add("" + lampAdapter.getDatas().get(i).getId());
                            devices += lampAdapter.getDatas().get(i).getId() + ",";
                        }
                    }
                    if (lamps.size() == 0) {
                        ToastUtils.toast(context, "请先选择需要控制的灯光或选择随机数量！");
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    // The trim cannot hit an empty string here, because at least one id was ticked
                    // and each tick adds a trailing comma.
                    map.put("value", devices.substring(0, devices.length() - 1));
                    strategyRequest.setExecScript(map);
                } else if (radioRan.isChecked()) {
                    //判断num
                    try {
                        // Empty or non-numeric input throws and lands in the catch, which shows
                        // the prompt. Only an upper bound is checked: with 4 lamps, 5 is rejected
                        // and 4 is accepted.
                        int num = Integer.parseInt(edit.getText().toString());
                        Map<String, String> map1 = new HashMap<>();
                        map1.put("random", "" + num);
                        if (num > lampAdapter.getDatas().size()) {
                            ToastUtils.toast(context, "超过灯光数量！");
                            return;
                        }
                        strategyRequest.setExecScript(map1);
                    } catch (Exception e) {
                        Log.e("try", "" + e.toString());
                        ToastUtils.toast(context, "请输入随机开启盏数！");
                        return;
                    }
                } else {
                    //缺少num
                    ToastUtils.toast(context, "缺少参数！");
                    return;
                }


                // The script carries the optional brightness value and time list. Each part is set
                // only when its checkbox is ticked and otherwise left unset.
                DeviceStrategy.StrategyScript script = new DeviceStrategy.StrategyScript();
                if (checkboxValue.isChecked()) {
                    script.setValue(textvalue);
                }
                if (checkboxtime.isChecked()) {
                    // Duplicates are found by comparing list size to set size. ["09:00","09:00"]
                    // gives 2 against 1, so the save is refused.
                    Set set = new HashSet(timeAdapter.getDatas());
                    if (timeAdapter.getDatas().size() != set.size()) {
                        ToastUtils.toast(context, "包含重复时间！");
                        return;
                    }
                    String timePeriod = "";
                    // Joins the times with commas and drops the final comma, so "08:00" and
                    // "20:00" become "08:00,20:00".
                    for (int i = 0; i < timeAdapter.getDatas().size(); i++) {
                        timePeriod += timeAdapter.getDatas().get(i) + ",";
                    }
                    timePeriod = timePeriod.substring(0, timePeriod.length() - 1);
                    script.setTimePeriod(timePeriod);
                }
                strategyRequest.setId(id);
                strategyRequest.setDeviceTypeCode(deviceTypeCode);
                strategyRequest.setPosCode(pos);

                // Sends "1" for radioall and "0" for radioone. Because this check comes before the
                // request, a missing condition stops the save without any network call.
                if (radioall.isChecked()) {
                    strategyRequest.setExecCondition("1");
                } else if (radioone.isChecked()) {
                    strategyRequest.setExecCondition("0");
                } else {
                    ToastUtils.toast(context, "缺少条件！");
                    return;
                }
                strategyRequest.setStrategyScript(script);
                LogUtil.e("qwas", new Gson().toJson(strategyRequest));
                // Results are observed on the main thread, so the toasts and finish can touch the
                // UI. The subscription is added to disposables. Any code other than 200 shows the
                // server's message and keeps the dialog open.
                disposables.add(ApiContent.setDeviceStrategy(strategyRequest).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                LogUtil.e("qwas", new Gson().toJson(baseResponse));
                                if (baseResponse.getCode() == 200) {
                                    ToastUtils.toast(context, "设置成功！");
                                    finish();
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
        });
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stores the chosen position, not the item text. Picking the third entry sets textvalue to
        // "2".
        spinnervalue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                textvalue = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void initData() {
        // Sets the starting spinner state to match the checkbox, because the checkbox listener
        // only runs when the checked state changes.
        if (!checkboxValue.isChecked()) {
            spinnervalue.setSelection(0);
            spinnervalue.setEnabled(false);
        } else {
            spinnervalue.setEnabled(true);
        }
        deviceTypeCode = getIntent().getStringExtra("type");
        pos = getIntent().getStringExtra("pos");
        // An unrecognised pos leaves the title as the layout set it.
        switch (pos) {
            case "LIVINGROOM":
                textName.setText("客厅-灯光策略");
                break;
            case "BEDROOM":
                textName.setText("卧室-灯光策略");
                break;
            case "WC":
                textName.setText("厕所-灯光策略");
                break;
            default:
                break;
        }
        // getData is called only after a 200 reply has filled lampAdapter, since restoring ticks
        // loops over that adapter's list. A failed load therefore leaves the form unfilled.
        disposables.add(ApiContent.getLampList(pos).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<LampListResponse>() {
                    @Override
                    public void onNext(LampListResponse lampListResponse) {
                        LogUtil.e("cxy88", new Gson().toJson(lampListResponse));
                        if (lampListResponse.getCode() == 200) {
                            lampAdapter.setDatas(lampListResponse.getData());
                            lampAdapter.notifyDataSetChanged();
                            getData();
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


    /**
     * Fetches the stored strategy for pos and deviceTypeCode and copies each part into the
     * matching control. The form is changed only for a 200 reply whose data has an id.
     */
    public void getData() {

        disposables.add(ApiContent.getDeviceStrategy(pos, deviceTypeCode).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<DeviceStrategyResponse>() {
                    @Override
                    public void onNext(DeviceStrategyResponse deviceStrategyResponse) {
                        LogUtil.e("qwasget", new Gson().toJson(deviceStrategyResponse));
                        if (deviceStrategyResponse.getCode() == 200) {
                            // If there is no stored strategy, the form keeps its defaults and id
                            // stays null, so the next save goes out without an id.
                            if (deviceStrategyResponse.getData() != null && deviceStrategyResponse.getData().getId() != null) {
                                id = deviceStrategyResponse.getData().getId();

                                String value = deviceStrategyResponse.getData().getStrategyScript().getValue();
                                if (value != null) {
                                    checkboxValue.setChecked(true);
                                    textvalue = value;
                                    try {
                                        // Turns the stored value back into a spinner position. A
                                        // non-numeric value leaves the spinner unchanged, but
                                        // textvalue still keeps the stored string.
                                        spinnervalue.setSelection(Integer.parseInt(textvalue));
                                    } catch (Exception e) {
                                        Log.e("try", "" + e.toString());
                                    }
                                }
                                String time = deviceStrategyResponse.getData().getStrategyScript().getTimePeriod();
                                if (time != null) {
                                    // Splits the stored list, so "09:00,18:30" becomes two
                                    // entries.
                                    String[] times = time.split(",");
                                    ArrayList<String> list = new ArrayList<>();
                                    for (int i = 0; i < times.length; i++) {
                                        list.add(times[i]);
                                    }
                                    // The box is ticked before setDatas because ticking an
                                    // unticked box runs its listener, which swaps in a new
                                    // adapter. The times must then go into that new adapter, or
                                    // they would be wiped.
                                    checkboxtime.setChecked(true);
                                    timeAdapter.setDatas(list);
                                    timeAdapter.notifyDataSetChanged();
                                }
                                // A stored "1" selects radioall; any other value selects radioone.
                                if (deviceStrategyResponse.getData().getExecCondition().equals("1")) {
                                    radioall.setChecked(true);
                                } else {
                                    radioone.setChecked(true);
                                }

                                // Only the keys "value" and "random" are used; any other key is
                                // skipped. For "value", each lamp whose id as a string matches one
                                // of the entries is ticked: "3,7" ticks ids 3 and 7, and lamp mode
                                // is selected. For "random", random mode is selected and the count
                                // is put in the edit box.
                                Map<String, String> map = deviceStrategyResponse.getData().getExecScript();
                                Set<String> set = map.keySet();
                                for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
                                    String key = (String) iterator.next();
                                    String value1 = map.get(key);
                                    if (key.equals("value")) {
                                        String str[] = value1.split(",");
                                        for (int i = 0; i < lampAdapter.getDatas().size(); i++) {
                                            for (int i1 = 0; i1 < str.length; i1++) {
                                                if (("" + lampAdapter.getDatas().get(i).getId()).equals(str[i1])) {
                                                    lampAdapter.getDatas().get(i).setChecked(true);
                                                    LogUtil.e("asdf", "" + lampAdapter.getDatas().get(i).getId());
                                                }
                                            }
                                        }
                                        radioLamp.setChecked(true);
                                        lampAdapter.notifyDataSetChanged();
                                    } else if (key.equals("random")) {
                                        radioRan.setChecked(true);
                                        edit.setText(value1);
                                    }
                                }
                            }
                        } else {
                            ToastUtils.toast(context, deviceStrategyResponse.getMsg());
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
