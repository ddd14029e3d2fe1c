/*
 * Edits the air-conditioner strategy for one room in a dialog-style screen. initData reads the
 * "type" and "pos" extras, titles the dialog by room and loads the saved strategy into the
 * temperature spinner, time list and condition radios. The start button builds a DeviceStrategy
 * from those widgets, posts it and closes on code 200. The two check boxes decide which parts go
 * into the script: checkboxValue enables the spinner and adds the value, and checkboxtime adds the
 * joined times. The fields id, textvalue, deviceTypeCode and pos carry state from loading to
 * saving.
 */
package com.newland.wisdomhome.ui.activity.strategy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.request.DeviceStrategy;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.DeviceStrategyResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.activity.DialogActivity;
import com.newland.wisdomhome.ui.adapter.TimeAdapter;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 空调策略
 */
public class AirStrategyActivity extends DialogActivity {
    TextView textName;
    Spinner spinnervalue;
    RadioButton radioone;
    RadioButton radioall;
    CheckBox checkboxValue;
    CheckBox checkboxtime;
    RecyclerView listTime;
    /**
     * Temperature sent when checkboxValue is ticked. It starts at "27" and is overwritten by the
     * spinner selection or by the loaded value, in both cases without the degree sign.
     */
    String textvalue = "27";
    /**
     * Id of the saved strategy from the load; it stays null when the server returned no strategy,
     * and it is sent back as it is.
     */
    String id;
    String deviceTypeCode = "";
    String pos = "";
    TimeAdapter timeAdapter;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_air_strategy;
    }

    @Override
    protected void initView() {
        textName=(TextView)findViewById(R.id.textName);
        spinnervalue=(Spinner)findViewById(R.id.spinnervalue);
        radioone=(RadioButton)findViewById(R.id.radioone);
        radioall=(RadioButton)findViewById(R.id.radioall);
        checkboxValue=(CheckBox)findViewById(R.id.checkboxValue);
        checkboxtime=(CheckBox)findViewById(R.id.checkboxtime);
        listTime=(RecyclerView)findViewById(R.id.listTime);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listTime.setLayoutManager(linearLayoutManager);
         timeAdapter = new TimeAdapter(context);
        listTime.setAdapter(timeAdapter);

        checkboxValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    spinnervalue.setEnabled(true);
                }else{
                    spinnervalue.setEnabled(false);
                }
            }
        });
        checkboxtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle replaces the adapter with an empty one, so unticking drops the
                // listed times, and ticking seeds a single "09:00" row.
                timeAdapter = new TimeAdapter(context);
                listTime.setAdapter(timeAdapter);
                if(isChecked) {
                    timeAdapter.getDatas().add("09:00");
                }
            }
        });
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only when ToastUtils.isFastClick() returns true; otherwise the tap is
                // ignored.
                if (!ToastUtils.isFastClick())
                    return;
                DeviceStrategy strategyRequest = new DeviceStrategy();
                DeviceStrategy.StrategyScript strategyScript = new DeviceStrategy.StrategyScript();
                // Each script part is set only when its box is ticked, so unticked parts stay
                // unset in the request.
                if(checkboxValue.isChecked()){
                    strategyScript.setValue(textvalue);
                }
                if(checkboxtime.isChecked()){
                    // Duplicates are found by size: for ["09:00","09:00"] the list has 2 entries
                    // and the set has 1, so saving stops with a toast.
                    HashSet hashset = new HashSet(timeAdapter.getDatas());
                    if(timeAdapter.getDatas().size()!=hashset.size()){
                        ToastUtils.toast(context, "包含重复时间！");
                        return;
                    }
                    String timePeriod = "";
                    // Joins the times with commas and then trims the last one, so
                    // ["09:00","18:00"] gives "09:00,18:00," and then "09:00,18:00".
                    for(int i =0;i<timeAdapter.getDatas().size();i++){
                        timePeriod=timePeriod+timeAdapter.getDatas().get(i)+",";
                    }
                    timePeriod = timePeriod.substring(0, timePeriod.length()-1);
                    strategyScript.setTimePeriod(timePeriod);
                }
                strategyRequest.setId(id);
                strategyRequest.setDeviceTypeCode(deviceTypeCode);
                strategyRequest.setPosCode(pos);
                // radioall maps to "1" and radioone to "0"; with neither checked, nothing is sent.
                // The load applies the reverse mapping.
                if(radioall.isChecked()){
                    strategyRequest.setExecCondition("1");
                }else if(radioone.isChecked()){
                    strategyRequest.setExecCondition("0");
                }else{
                    ToastUtils.toast(context,"缺少条件！");
                    return;
                }
                strategyRequest.setStrategyScript(strategyScript);
                LogUtil.e("qwas",new Gson().toJson(strategyRequest));

                disposables.add(ApiContent.setDeviceStrategy( strategyRequest).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse response) {
                                LogUtil.e("qwas",new Gson().toJson(response));
                                // Only code 200 closes the dialog; any other code shows the server
                                // message and keeps the form open for another try.
                                if (response.getCode() == 200) {
                                    ToastUtils.toast(context,"设置成功！");
                                    finish();
                                }else{
                                    ToastUtils.toast(context,response.getMsg());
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
        spinnervalue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the label of the selected item and strips the degree sign, so an item
                // "26°" yields "26".
                textvalue = (spinnervalue.getSelectedItem()+"").replace("°","");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    @Override
    protected void initData() {
        if(checkboxValue.isChecked()) {
            spinnervalue.setEnabled(true);
        }else{
            // With the box unticked, the spinner is moved to index 11 and disabled until the box
            // is ticked.
            spinnervalue.setSelection(11);
            spinnervalue.setEnabled(false);
        }

        deviceTypeCode = getIntent().getStringExtra("type");
        pos = getIntent().getStringExtra("pos");

        switch (pos){
            case "LIVINGROOM":
                textName.setText("客厅-空调策略");
                break;
            case "BEDROOM":
                textName.setText("卧室-空调策略");
                break;
            case "WC":
                textName.setText("厕所-空调策略");
                break;
        }

        Log.e("eeeeeeeee",pos+"/"+deviceTypeCode);

        // Needs deviceTypeCode and pos read just above. The same values are copied into the save
        // request, so a save targets the room this load used.
        disposables.add(ApiContent.getDeviceStrategy(pos,deviceTypeCode).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<DeviceStrategyResponse>() {
                    @Override
                    public void onNext(DeviceStrategyResponse response) {
                        LogUtil.e("qwasget",new Gson().toJson(response));
                        if (response.getCode() == 200) {
                            if(response.getData()!=null&&response.getData().getId()!=null) {
                                id = response.getData().getId();
                                String value = response.getData().getStrategyScript().getValue();
                                if(value!=null) {
                                    // Compares the server value with each airvalue entry minus its
                                    // degree sign. On a match it ticks checkboxValue, whose
                                    // listener enables the spinner, selects that index and keeps
                                    // the value. A value not in the array leaves the box and the
                                    // default textvalue unchanged.
                                    for (int i = 0; i < getResources().getStringArray(R.array.airvalue).length; i++) {
                                        if (value.equals((getResources().getStringArray(R.array.airvalue))[i].replace("°", ""))) {
                                            checkboxValue.setChecked(true);
                                            spinnervalue.setSelection(i);
                                            textvalue=value;
                                        }
                                    }
                                }
                                String timePeriod = response.getData().getStrategyScript().getTimePeriod();
                                if(timePeriod!=null) {
                                    String[] time = timePeriod.split(",");
                                    ArrayList<String> timeList = new ArrayList<String>();
                                    for (int i = 0; i < time.length; i++) {
                                        timeList.add(time[i]);
                                    }
                                    // Ticking the box first runs its listener, which installs a
                                    // fresh adapter; setDatas then fills that new adapter, so the
                                    // loaded times replace the seeded row. If the box was already
                                    // ticked, the listener does not fire and the current adapter
                                    // is filled.
                                    checkboxtime.setChecked(true);
                                    timeAdapter.setDatas(timeList);
                                    timeAdapter.notifyDataSetChanged();
                                }
                                // "1" ticks radioall; any other condition value ticks radioone.
                                if(response.getData().getExecCondition().equals("1")){
                                    radioall.setChecked(true);
                                }else{
                                    radioone.setChecked(true);
                                }
                            }
                        }else{
                            ToastUtils.toast(context,response.getMsg());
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
