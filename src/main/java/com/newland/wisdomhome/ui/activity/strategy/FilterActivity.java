/*
 * Shows a dialog for one room's strategy for a given device type, filling it from the server's
 * saved strategy and posting the edited strategy back. initView binds the widgets and listeners,
 * and initData depends on them when it reads the room and type codes from the intent, requests the
 * current strategy and fills the form. The start button turns the form into a DeviceStrategy
 * request. The fields carry state between these steps: the strategy id from the load, the spinner
 * value string, the two codes, and timeAdapter, which is recreated on every toggle of the time
 * checkbox.
 */
package com.newland.wisdomhome.ui.activity.strategy;

import android.content.Intent;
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

public class FilterActivity extends DialogActivity {
    TextView textName;
    Spinner spinnervalue;
    RadioButton radioone;
    RadioButton radioall;
    CheckBox checkboxValue;
    CheckBox checkboxtime;
    RecyclerView listTime;
    TimeAdapter timeAdapter;
    /**
     * Filled from the intent extras "type" and "pos" in initData; both key the load request and
     * are copied into the save request.
     */
    String deviceTypeCode = "";
    String pos = "";
    /**
     * Null until a load reply carries an existing strategy id, which is then sent back unchanged
     * on save.
     */
    String id;
    /**
     * The selected spinner position as a string, e.g. position 1 becomes "1"; only sent while the
     * value box is checked.
     */
    String textvalue = "";
    @Override
    protected int setLayoutID() {
        return R.layout.activity_filter;
    }
    @Override
    protected void initView() {
        textName= (TextView) findViewById(R.id.textName);
        spinnervalue= (Spinner) findViewById(R.id.spinnervalue);
        radioone= (RadioButton) findViewById(R.id.radioone);
        radioall= (RadioButton) findViewById(R.id.radioall);
        checkboxValue= (CheckBox) findViewById(R.id.checkboxValue);
        checkboxtime= (CheckBox) findViewById(R.id.checkboxtime);
        listTime= (RecyclerView) findViewById(R.id.listTime);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        listTime.setLayoutManager(linearLayoutManager);
        timeAdapter = new TimeAdapter(context);
        listTime.setAdapter(timeAdapter);
        // Turning the value box off snaps the spinner back to position 0 and disables it, so a
        // later save without the box sends no value.
        checkboxValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    spinnervalue.setEnabled(true);
                }else {
                    spinnervalue.setSelection(0);
                    spinnervalue.setEnabled(false);
                }
            }
        });
        // Every toggle discards the time list by installing a new adapter; turning the box on
        // starts the list with a single "09:00".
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
                // Nothing is submitted when isFastClick returns false.
                if (!ToastUtils.isFastClick()){
                    return;
                }
                DeviceStrategy strategyRequest = new DeviceStrategy();
                DeviceStrategy.StrategyScript strategyScript = new DeviceStrategy.StrategyScript();
                // Sections whose box is unchecked leave their script field unset.
                if (checkboxValue.isChecked()) {
                    strategyScript.setValue(textvalue);
                }
                if (checkboxtime.isChecked()) {
                    // Building a HashSet removes equal strings, so a smaller set means a repeated
                    // time: ["08:00","08:00","20:00"] gives 3 against 2, and the submit aborts
                    // with a toast.
                    HashSet<String> hashset = new HashSet<String>(timeAdapter.getDatas());
                    if (timeAdapter.getDatas().size() == hashset.size()) {
                        //没有重复
                    } else {
                        ToastUtils.toast(context,"包含重复时间！");
                        return;
                    }
                    // Each time gets a trailing comma and the last one is cut off, so
                    // ["08:00","20:00"] becomes "08:00,20:00", the form initData later splits.
                    String timePeriod = "";
                    for (int i = 0; i < timeAdapter.getDatas().size(); i++) {
                        timePeriod += timeAdapter.getDatas().get(i) + ",";
                    }
                    timePeriod = timePeriod.substring(0, timePeriod.length() - 1);
                    strategyScript.setTimePeriod(timePeriod);
                }
                strategyRequest.setId(id);
                strategyRequest.setDeviceTypeCode(deviceTypeCode);
                strategyRequest.setPosCode(pos);
                // radioall maps to "1" and radioone to "0"; if neither is checked, the request is
                // not sent.
                if (radioall.isChecked()) {
                    strategyRequest.setExecCondition("1");
                }else {
                    if (radioone.isChecked()){
                        strategyRequest.setExecCondition("0");
                    }else {
                        ToastUtils.toast(context,"缺少条件！");
                        return;
                    }
                }
                strategyRequest.setStrategyScript(strategyScript);
                LogUtil.e("qwas",new Gson().toJson(strategyRequest));
                // Callbacks run on the Android main thread so they can update views; the
                // subscription is tracked in the disposables container inherited from
                // DialogActivity.
                disposables.add(ApiContent.setDeviceStrategy(strategyRequest).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        LogUtil.e("qwas",new Gson().toJson(baseResponse));
                        // A code of 200 confirms and closes the dialog; any other code shows the
                        // server's message and keeps the form open.
                        if (baseResponse.getCode() == 200) {
                            ToastUtils.toast(context,"设置成功！");
                            finish();
                        } else{
                            ToastUtils.toast(context,baseResponse.getMsg());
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
        });
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // textvalue tracks the position, not the item label.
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
        // The listener does not run for the initial checkbox state, so the spinner is disabled and
        // reset here to match an unchecked value box.
        if (!checkboxValue.isChecked()){
            spinnervalue.setSelection(0);
            spinnervalue.setEnabled(false);
        }
        else {
            spinnervalue.setEnabled(true);
        }
        Intent intent = getIntent();
        deviceTypeCode=intent.getStringExtra("type");
        pos=intent.getStringExtra("pos");
        // Titles exist only for these three room codes; other codes keep the layout's text.
        switch (pos){
            case "LIVINGROOM":
                textName.setText("客厅-净化器策略");
                break;
            case "BEDROOM":
                textName.setText("卧室-净化器策略");
                break;
            case "WC":
                textName.setText("厕所-净化器策略");
                break;
        }
        // Requests the saved strategy for this room and device type and loads it into the widgets.
        disposables.add(ApiContent.getDeviceStrategy(pos,deviceTypeCode).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<DeviceStrategyResponse>() {
            @Override
            public void onNext(DeviceStrategyResponse baseResponse) {
                LogUtil.e("qwasget",new Gson().toJson(baseResponse));
                if (baseResponse.getCode() == 200) {
                    // Without data or an id in a 200 reply, the form stays at its defaults and id
                    // remains null.
                    if (baseResponse.getData() != null && baseResponse.getData().getId() != null) {
                        id=baseResponse.getData().getId();
                        String mvalue=baseResponse.getData().getStrategyScript().getValue();
                        if (mvalue!=null){
                            // Checking the box runs its listener and enables the spinner first;
                            // textvalue takes the raw string even if it does not parse, in which
                            // case only a log line is written.
                            checkboxValue.setChecked(true);
                            textvalue=mvalue;
                            try {
                                spinnervalue.setSelection(Integer.parseInt(mvalue));
                            }catch (Exception e){
                                Log.e("try", e.toString()+"");
                            }
                        }
                        String timePeriod=baseResponse.getData().getStrategyScript().getTimePeriod();
                        if (timePeriod!=null){
                            // Splitting on commas turns "08:00,20:00" back into two list entries.
                            String []arr=timePeriod.split(",");
                            ArrayList<String> strings=new ArrayList<>();
                            for (int i = 0; i < arr.length; i++) {
                                strings.add(arr[i]);
                            }
                            // Must come before setDatas: if the box was unchecked, this fires the
                            // time listener, which swaps in a new timeAdapter, and data set
                            // earlier would go to the discarded adapter.
                            checkboxtime.setChecked(true);
                            timeAdapter.setDatas(strings);
                            timeAdapter.notifyDataSetChanged();
                        }
                        // Only "1" selects radioall; every other value selects radioone.
                        if (baseResponse.getData().getExecCondition().equals("1")){
                            radioall.setChecked(true);
                        }else {
                            radioone.setChecked(true);
                        }
                    }
                } else {
                    ToastUtils.toast(context,baseResponse.getMsg());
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
