/*
 * Shows a dialog-style form for viewing and saving the lighting strategy of one room position.
 * initData reads the "type" and "pos" extras, loads that position's lamps into the grid adapter
 * and only then calls getData, which fills the form from any saved strategy. The start button
 * builds a DeviceStrategy from either the checked lamp ids or a random lamp count, plus the
 * optional light-level and body-sensing links and an execution condition, then posts it and closes
 * on success. The fields id, textvalue, deviceTypeCode and pos carry state between the load path
 * and the save path.
 */
package com.newland.wisdomhome.ui.activity.strategy;

import android.support.v7.widget.GridLayoutManager;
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
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LampWCActivity extends DialogActivity {
    CheckBox checkboxValue, checkboxbody;
    TextView textName;
    Spinner spinnervalue;
    RadioButton radioLamp, radioRan;
    RadioButton radioone, radioall;
    RecyclerView listLamp;
    EditText edit;
    /**
     * Id of the saved strategy, set only in getData when the server returns one with an id;
     * otherwise it stays null and the save request carries a null id.
     */
    String id;
    /**
     * Selected spinner position as a decimal string (position 2 gives "2"), or the value loaded
     * from the server; sent as the strategy value only while checkboxValue is checked.
     */
    String textvalue = "";
    /**
     * Both codes come from the intent extras in initData and are used by the lamp query, the
     * strategy query and the save request.
     */
    String deviceTypeCode = "";
    String pos = "";
    LampSelectAdapter lampAdapter;


    @Override
    protected int setLayoutID() {
        return R.layout.activity_lamp_wc;
    }

    @Override
    protected void initView() {
        textName = findViewById(R.id.textName);
        spinnervalue = findViewById(R.id.spinnervalue);
        edit = findViewById(R.id.edit);
        radioLamp = findViewById(R.id.radioLamp);
        radioRan = findViewById(R.id.radioRam);
        radioone = findViewById(R.id.radioone);
        radioall = findViewById(R.id.radioall);
        checkboxValue = findViewById(R.id.checkboxValue);
        checkboxbody = findViewById(R.id.checkboxbody);
        listLamp = findViewById(R.id.listLamp);
        // Two-column grid whose vertical scrolling is turned off, so the lamp RecyclerView never
        // scrolls by itself.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        listLamp.setLayoutManager(gridLayoutManager);
        lampAdapter = new LampSelectAdapter(context);
        listLamp.setAdapter(lampAdapter);
        // The light-level spinner can be used only while the link is checked; unchecking resets it
        // to position 0 and disables it.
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
                // The tap goes on only when ToastUtils.isFastClick() returns true; otherwise it is
                // ignored.
                if (!ToastUtils.isFastClick()) {
                    return;
                }
                DeviceStrategy strategyRequest = new DeviceStrategy();
                // Lamp mode: gathers the ids of checked adapter items both as a list, used only
                // for the emptiness check, and as a comma-joined string.
                if (radioLamp.isChecked()) {
                    ArrayList<String> al = new ArrayList<String>();
                    String listvalue = "";
                    for (int i = 0; i < lampAdapter.getDatas().size(); i++) {
                        if (lampAdapter.getDatas().get(i).isChecked()) {
                            al.add(lampAdapter.getDatas().get(i).getId() + "");
                            // With lamps 3 and 7 checked, listvalue becomes "3,7,".
                            listvalue = listvalue + lampAdapter.getDatas().get(i).getId() + ",";

                        }
                    }
                    // No lamp checked: shows a toast and returns before any request is built or
                    // sent.
                    if (al.size() == 0) {
                        ToastUtils.toast(context, "请先选择需要控制的灯光或选择随机数量！");
                        return;
                    }

                    Map<String, String> maps = new HashMap<>();
                    // al is non-empty here, so listvalue ends with a comma; cutting the last
                    // character turns "3,7," into "3,7".
                    maps.put("value", listvalue.substring(0, listvalue.length() - 1));
                    strategyRequest.setExecScript(maps);
                } else if (radioRan.isChecked()) {
                    // Random mode: the entered count is stored under the "random" key.
                    try {
                        int ran = Integer.parseInt(edit.getText().toString());
                        Map<String, String> maps = new HashMap<>();
                        maps.put("random", ran + "");
                        // The count may not exceed the number of loaded lamps: with 5 lamps, 5 is
                        // accepted and 6 is rejected; the map is attached only after this check
                        // passes.
                        if (ran > lampAdapter.getDatas().size()) {
                            ToastUtils.toast(context, "超过灯光数量！");
                            return;
                        }
                        strategyRequest.setExecScript(maps);

                    } catch (Exception e) {
                        Log.e("try", e.toString() + "");
                        ToastUtils.toast(context, "请输入随机开启盏数！");
                        return;
                    }

                } else {
                    ToastUtils.toast(context, "缺少参数！");
                    return;
                }


                // Fields of strategyScript whose checkbox is off are left unset.
                DeviceStrategy.StrategyScript strategyScript = new DeviceStrategy.StrategyScript();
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
                // The execution condition is checked after the lamp mode, so a missing lamp choice
                // is reported before a missing condition; "1" stands for radioall and "0" for
                // radioone.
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
                // The result is observed on the main thread, and the subscription is added to the
                // inherited disposables collection.
                disposables.add(ApiContent.setDeviceStrategy(strategyRequest).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                LogUtil.e("qwas", new Gson().toJson(baseResponse));
                                // Code 200 shows a success toast and closes the dialog; any other
                                // code shows the server's message and keeps the form open.
                                if (baseResponse.getCode() == 200) {
                                    ToastUtils.toast(context, "设置成功！");
                                    finish();
                                } else {
                                    ToastUtils.toast(context, baseResponse.getMsg());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any error shows the network toast; the form stays open so the
                                // user can retry.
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
                // The position is stored as the level, e.g. position 4 gives "4".
                textvalue = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void initData() {
        // The checked-change listener fires only on changes, so the spinner is put in line with
        // the checkbox's initial state here.
        if (!checkboxValue.isChecked()) {//联动光照强度默认选择关闭
            spinnervalue.setSelection(0);
            spinnervalue.setEnabled(false);
        } else {
            spinnervalue.setEnabled(true);
        }
        deviceTypeCode = getIntent().getStringExtra("type");
        pos = getIntent().getStringExtra("pos");
        // Sets the title for the position codes WC, BEDROOM and LIVINGROOM; any other code leaves
        // the title from the layout.
        switch (pos) {
            case "WC":
                textName.setText("厕所-灯光策略");
                break;
            case "BEDROOM":
                textName.setText("卧室-灯光策略");
                break;
            case "LIVINGROOM":
                textName.setText("客厅-灯光策略");
                break;
        }
        // The lamp list must be in the adapter before getData runs, because getData ticks saved
        // lamp ids against adapter items; if this call fails or returns another code, getData is
        // never called and the form is not prefilled.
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

    public void getData() {
        disposables.add(ApiContent.getDeviceStrategy(pos, deviceTypeCode).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<DeviceStrategyResponse>() {
                    @Override
                    public void onNext(DeviceStrategyResponse baseResponse) {
                        LogUtil.e("qwasget", new Gson().toJson(baseResponse));
                        if (baseResponse.getCode() == 200) {
                            // No saved strategy or no id: the form keeps its defaults and id stays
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
                                // Checking the box fires its listener, which enables the spinner
                                // before the saved position is selected.
                                checkboxValue.setChecked(true);
                                textvalue = valueStr;
                                // A value that does not parse leaves the spinner where it was;
                                // textvalue still holds the raw string.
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
                            // Any non-null body-sensing value ticks the checkbox, whatever its
                            // content.
                            if (baseResponse.getData().getStrategyScript().getBodySwitch() != null) {
                                checkboxbody.setChecked(true);
                            }

                            // Only the keys "value" and "random" change the form; other keys are
                            // ignored.
                            Map<String, String> execmaps = baseResponse.getData().getExecScript();
                            Set<String> setValue = execmaps.keySet();//获取Map集合中的所有键，存储到Set集合中
                            Iterator<String> it = setValue.iterator();
                            while (it.hasNext()) {
                                String key = it.next();
                                String listvalue = execmaps.get(key);
                                if (key.equals("value")) {
                                    // For "3,7" the entries are "3" and "7", and each lamp whose
                                    // id, as a string, equals an entry is checked; lamps not
                                    // listed keep their current state.
                                    String alstr[] = listvalue.split(",");
                                    for (int i = 0; i < lampAdapter.getDatas().size(); i++) {
                                        for (int i2 = 0; i2 < alstr.length; i2++) {
                                            if ((lampAdapter.getDatas().get(i).getId() + "").equals(alstr[i2])) {
                                                lampAdapter.getDatas().get(i).setChecked(true);
                                                LogUtil.e("asdf", lampAdapter.getDatas().get(i).getId() + "");

                                            }
                                        }
                                    }
                                    radioLamp.setChecked(true);
                                    // Redraws the grid so the newly checked lamps appear checked.
                                    lampAdapter.notifyDataSetChanged();
                                } else if (key.equals("random")) {
                                    radioRan.setChecked(true);
                                    // The saved random count is shown as is in the input box.
                                    edit.setText(listvalue);
                                }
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
