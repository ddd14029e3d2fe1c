/*
 * Shows a dialog-style form for viewing and saving a strategy for an exhaust-fan device at one
 * room position, with no per-device selection. initData sets the spinner state, reads the "type"
 * and "pos" extras, sets the title and calls getData, which fills the checkboxes, spinner and
 * condition from any saved strategy and remembers its id. The start button builds a DeviceStrategy
 * from the light-level and body-sensing links and an execution condition, then posts it and closes
 * on success. The fields id, textvalue, deviceTypeCode and pos carry state from loading to saving.
 */
package com.newland.wisdomhome.ui.activity.strategy;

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
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

public class OrdinaryActivity extends DialogActivity {
    CheckBox checkboxValue, checkboxbody;
    TextView textName;
    Spinner spinnervalue;
    RadioButton radioone, radioall;
    /**
     * Set only when getData finds a saved strategy with an id; otherwise the save request carries
     * null.
     */
    String id;
    /**
     * Spinner position as a decimal string or the loaded value; sent only while checkboxValue is
     * checked.
     */
    String textvalue = "";
    String deviceTypeCode = "";
    String pos = "";

    @Override
    protected int setLayoutID() {
        return R.layout.activity_ordinary;
    }

    @Override
    protected void initView() {
        textName = findViewById(R.id.textName);
        spinnervalue = findViewById(R.id.spinnervalue);
        radioone = findViewById(R.id.radioone);
        radioall = findViewById(R.id.radioall);
        checkboxValue = findViewById(R.id.checkboxValue);
        checkboxbody = findViewById(R.id.checkboxbody);
        // Unchecking the link resets the spinner to position 0 and disables it; checking it
        // enables the spinner again.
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
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap goes on only when ToastUtils.isFastClick() returns true.
                if (!ToastUtils.isFastClick()) {
                    return;
                }
                DeviceStrategy strategyRequest = new DeviceStrategy();
                DeviceStrategy.StrategyScript strategyScript = new DeviceStrategy.StrategyScript();
                // When a checkbox is off, the matching field of strategyScript is left unset.
                if (checkboxValue.isChecked()) {
                    //是否联动光照强度
                    strategyScript.setValue(textvalue);
                }
                if (checkboxbody.isChecked()) {
                    //是否联动人体感应
                    strategyScript.setBodySwitch("1");
                }
                strategyRequest.setId(id);
                strategyRequest.setDeviceTypeCode(deviceTypeCode);
                strategyRequest.setPosCode(pos);
                // "1" stands for radioall and "0" for radioone; with neither checked, a toast is
                // shown and nothing is sent.
                if (radioall.isChecked()) {
                    strategyRequest.setExecCondition("1");
                } else if (radioone.isChecked()) {
                    strategyRequest.setExecCondition("0");
                } else {
                    ToastUtils.toast(context, "缺少条件！");
                    return;
                }

                strategyRequest.setStrategyScript(strategyScript);
                LogUtil.e("qwas", new Gson().toJson(strategyRequest));
                // The response is handled on the main thread, and the subscription joins the
                // inherited disposables collection.
                disposables.add(ApiContent.setDeviceStrategy(strategyRequest).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                LogUtil.e("qwas", new Gson().toJson(baseResponse));
                                // Code 200 shows a success toast and closes the dialog; other
                                // codes show the server message.
                                if (baseResponse.getCode() == 200) {
                                    ToastUtils.toast(context, "设置成功！");
                                    finish();
                                } else {
                                    ToastUtils.toast(context, baseResponse.getMsg());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any error shows the network toast and leaves the form open.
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
                // Stores the spinner position as the level, e.g. position 1 gives "1".
                textvalue = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void initData() {
        // The listener fires only on changes, so the spinner is put in line with the checkbox's
        // starting state here.
        if (!checkboxValue.isChecked()) {//联动光照强度默认选择关闭
            spinnervalue.setSelection(0);
            spinnervalue.setEnabled(false);
        } else {
            spinnervalue.setEnabled(true);
        }
        deviceTypeCode = getIntent().getStringExtra("type");
        pos = getIntent().getStringExtra("pos");
        // Titles are set for WC, BEDROOM and LIVINGROOM; other codes keep the layout's title.
        switch (pos) {
            case "WC":
                textName.setText("厕所-排气扇策略");
                break;
            case "BEDROOM":
                textName.setText("卧室-排气扇策略");
                break;
            case "LIVINGROOM":
                textName.setText("客厅-排气扇策略");
                break;
        }
        // Prefilling does not depend on any list here, so the saved strategy is requested right
        // away.
        getData();
    }


    public void getData() {
        disposables.add(ApiContent.getDeviceStrategy(pos, deviceTypeCode).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<DeviceStrategyResponse>() {
                    @Override
                    public void onNext(DeviceStrategyResponse baseResponse) {
                        LogUtil.e("qwasget", new Gson().toJson(baseResponse));
                        if (baseResponse.getCode() == 200) {
                            // Without data or an id, the form keeps its defaults and id stays
                            // null.
                            if (baseResponse.getData() == null) {
                                return;
                            }
                            if (baseResponse.getData().getId() == null) {
                                return;
                            }
                            id = baseResponse.getData().getId();
                            String valueStr = baseResponse.getData().getStrategyScript().getValue();
                            if (valueStr != null) {
                                // Checking the box triggers its listener, which enables the
                                // spinner before the saved position is selected; a value that does
                                // not parse leaves the spinner unchanged.
                                checkboxValue.setChecked(true);
                                textvalue = valueStr;
                                try {
                                    spinnervalue.setSelection(Integer.parseInt(valueStr));
                                } catch (Exception e) {
                                    Log.e("try", e.toString() + "");
                                }

                            }

                            // "1" selects radioall; any other value selects radioone.
                            if (baseResponse.getData().getExecCondition().equals("1")) {
                                radioall.setChecked(true);
                            } else {
                                radioone.setChecked(true);
                            }
                            // Only a body-sensing value of exactly "1" ticks the box; null or any
                            // other value clears it.
                            if (baseResponse.getData().getStrategyScript().getBodySwitch() != null && baseResponse.getData().getStrategyScript().getBodySwitch().equals("1")) {
                                checkboxbody.setChecked(true);
                            } else {
                                checkboxbody.setChecked(false);
                            }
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
}
