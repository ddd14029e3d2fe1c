/*
 * Lets the user set up a device before it is added: pick one of five rooms, enter a tag and an
 * optional name, choose a gateway, then submit. initData parses the device from the "devicedata"
 * extra, preselects a room from the "pos" extra, and fetches the project's gateways on a pooled
 * thread. Background results come back as messages to handler, which updates the views on the main
 * thread. The submit button checks on a worker thread that the tag exists among the chosen
 * gateway's sensors; handler case 2 then calls ApiContent.addDevice. Tag and name are edited in
 * DeviceEditActivity and come back through onActivityResult.
 */
package com.newland.wisdomhome.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.cloud.DeviceSearch;
import com.newland.wisdomhome.model.cloud.GateWaySearch;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.DeviceByTypeResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.MOkhttpUtils;
import com.newland.wisdomhome.utils.ThreadPool.ThreadPoolProxyFactory;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class DeviceSetActivity extends BaseActivity {

    /**
     * The three view arrays and the three ID arrays are parallel by room index 0 to 4, in the same
     * order as position and the switch in click. initView fills each view array from its ID array.
     */
    TextView[] textPosition = new TextView[5];
    FrameLayout[] framePosition = new FrameLayout[5];
    ImageView[] imgPosition = new ImageView[5];
    int[] textPositionID = {R.id.textLiving, R.id.textBed, R.id.textKit, R.id.textWc, R.id.textBal};
    int[] framePositionID = {R.id.frameLiving, R.id.frameBed, R.id.frameKit, R.id.frameWc, R.id.frameBal};
    int[] imgPositionID = {R.id.imgLiving, R.id.imgBed, R.id.imgKit, R.id.imgWc, R.id.imgBal};
    /**
     * Room labels written to textShow by click, indexed like the view arrays.
     */
    String[] position = new String[]{"客厅", "卧室", "厨房", "卫生间", "阳台"};
    String deviceTypeCode = "";//设备TypeCode
    /**
     * Room code passed to addDevice. It stays LIVINGROOM unless click runs, either from a tap or
     * from the "pos" extra.
     */
    String pos = "LIVINGROOM";//位置
    String deviceTag = "";//设备标识
    String deviceName = "";//设备名称
    String gateWayId = "";//所属网关

    /**
     * Set in initData from the "devicedata" extra. The name row's click handler reads its group
     * code.
     */
    DeviceByTypeResponse.DataBean device;

    TextView textShow, textloding, textTag, textName, textGateWay;
    FrameLayout frameTag, frameName;
    LinearLayout layoutcontent, layoutloading;
    PopupWindow popupWindow;
    ImageView imageView;
    /**
     * pageSet is replaced by the gateway request. Handler case 0 then adds one string per entry to
     * gatewayIds, and the dropdown opens only when that list is non-empty.
     */
    ArrayList<GateWaySearch.ResultObj.PageSet> pageSet = new ArrayList<>();
    ArrayList<String> gatewayIds = new ArrayList<>();

    @Override
    protected int setLayoutID() {
        return R.layout.activity_device_set;
    }

    @Override
    protected void initView() {
        initTitle("配置设备信息");
        textShow = findViewById(R.id.textShow);
        textloding = findViewById(R.id.textloding);
        layoutcontent = findViewById(R.id.layoutcontent);
        layoutloading = findViewById(R.id.layoutloading);
        imageView = findViewById(R.id.img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        textTag = findViewById(R.id.textTag);
        textName = findViewById(R.id.textName);
        textGateWay = findViewById(R.id.textGateWay);
        frameTag = findViewById(R.id.frameTag);
        frameName = findViewById(R.id.frameName);
        for (int i = 0; i < textPosition.length; i++) {
            textPosition[i] = findViewById(textPositionID[i]);
            framePosition[i] = findViewById(framePositionID[i]);
            imgPosition[i] = findViewById(imgPositionID[i]);
            // Anonymous classes can capture only effectively final locals, so each frame keeps its
            // own copy of the index for click.
            int finalI = i;
            framePosition[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(finalI);
                }
            });
        }

        // Until the gateway list has loaded, gatewayIds is empty and tapping this row does
        // nothing.
        findViewById(R.id.frameGateWay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gatewayIds.size() > 0) {
                    View view = getLayoutInflater().inflate(R.layout.layout_pop, null);
                    ListView listView = view.findViewById(R.id.listPop);
                    listView.setAdapter(new ArrayAdapter(context,
                            android.R.layout.simple_list_item_1, gatewayIds));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The adapter is built on gatewayIds, so the row position indexes that
                            // list directly.
                            gateWayId = gatewayIds.get(position);
                            textGateWay.setText("" + gateWayId);
                            popupWindow.dismiss();
                        }
                    });

                    // The popup is as wide as the tapped row. Being focusable, it takes touches
                    // and the back key. The field is assigned here, before any row can be tapped,
                    // so the item listener can dismiss it.
                    popupWindow = new PopupWindow(view, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.m_white_f8)));
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    popupWindow.showAsDropDown(v);
                }
            }
        });

        frameTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.etoJson("cxy", device);
                // Request code 7 routes the edited text to deviceTag in onActivityResult. The
                // current tag is passed as the starting value.
                startActivityForResult(new Intent(context, DeviceEditActivity.class)
                        .putExtra("title", "设备标识")
                        .putExtra("value", textTag.getText().toString()), 7);
            }
        });

        frameName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sensors and actuators get no custom name. initData also sets deviceName to null
                // for these groups, so addDevice receives null.
                if (device.getGroupCode().equals("SENSOR") || device.getGroupCode().equals("ACTUTOR")) {
                    ToastUtils.toast(context, "传感器与执行器不可设置名称！");
                } else {
                    // Request code 8 routes the edited text to deviceName.
                    startActivityForResult(new Intent(context, DeviceEditActivity.class)
                            .putExtra("title", "设备名称")
                            .putExtra("value", textName.getText().toString()), 8);
                }
            }
        });
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ToastUtils.isFastClick returns false, the tap is dropped.
                if (!ToastUtils.isFastClick()) {
                    return;
                }
                // The tag is checked before the gateway, so only the first missing value is
                // reported.
                if (deviceTag.equals("")) {
                    ToastUtils.toast(context, "设备标识不能为空！");
                } else if (gateWayId.equals("")) {
                    ToastUtils.toast(context, "请先选择网关！");
                } else {
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The network call runs on a pooled thread rather than the main
                                // thread. The chosen gateway's device list is fetched and parsed,
                                // and its sensors are searched for an apiTag equal to deviceTag.
                                DeviceSearch deviceSearch = new Gson().fromJson(MOkhttpUtils.getWithHeader(BaseData.nleUrl + "/Devices/" + gateWayId), DeviceSearch.class);
                                if (deviceSearch.getStatus() == 0) {
                                    boolean has = false;
                                    // The loop does not stop at a match; has only records whether
                                    // any sensor matched. For example, tag "temp" against apiTags
                                    // "hum" and "temp" gives has = true, so message 2 is sent.
                                    for (int i = 0; i < deviceSearch.getResultObj().getSensors().size(); i++) {
                                        if (deviceSearch.getResultObj().getSensors().get(i).getApiTag().equals(deviceTag)) {
                                            has = true;
                                        }
                                    }
                                    if (has) {
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        handler.sendEmptyMessage(1);
                                    }
                                } else {
                                    // For a non-zero status, the server's message is passed as obj
                                    // for case 3 to show.
                                    Message message = new Message();
                                    message.what = 3;
                                    message.obj = deviceSearch.getMsg();
                                    handler.sendMessage(message);
                                }
                            } catch (Exception e) {
                                Log.e("try", "" + e.toString());
                                // Any exception, including a parse failure, ends in the same
                                // connection toast.
                                handler.obtainMessage(3, "未能连接至服务端，请检查网络。").sendToTarget();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Highlights room i. All five rooms are reset to dark text with a hidden marker, the chosen
     * room gets black text and a visible marker, and pos is set to its code. An i outside 0 to 4
     * throws on the five-element arrays.
     */
    public void click(int i) {
        LogUtil.e("cxy", "" + i);
        textShow.setText(position[i]);
        for (int j = 0; j < textPosition.length; j++) {
            textPosition[j].setTextColor(getResources().getColor(R.color.m_dark_text));
            imgPosition[j].setVisibility(View.GONE);
        }
        textPosition[i].setTextColor(getResources().getColor(R.color.m_black_text));
        imgPosition[i].setVisibility(View.VISIBLE);
        // Codes follow the index order of position. For example, click(3) shows 卫生间 and sets pos
        // to WC.
        switch (i) {
            case 0:
                pos = "LIVINGROOM";
                break;
            case 1:
                pos = "BEDROOM";
                break;
            case 2:
                pos = "KITCHEN";
                break;
            case 3:
                pos = "WC";
                break;
            case 4:
                pos = "TERRACE";
                break;
        }
    }

    /**
     * Message codes: 0 means gateways loaded, 1 shows the tag-missing toast, 2 means the tag
     * exists so the device is added, 3 toasts the text in obj (a refusal, no gateway, or no
     * connection).
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // gatewayIds is filled here, on the main thread that reads it. The first gateway
                    // becomes the default. gatewayIds.get(0) and pageSet.get(0) come from the same
                    // entry.
                    for (int i = 0; i < pageSet.size(); i++) {
                        gatewayIds.add("" + pageSet.get(i).getDeviceID());
                    }
                    // Message 0 is sent only after a non-empty pageSet has been stored, so index 0
                    // exists. Each message 0 appends to gatewayIds; it does not replace the list.
                    gateWayId = gatewayIds.get(0);
                    textGateWay.setText("" + pageSet.get(0).getDeviceID());
                    break;
                case 1:
                    ToastUtils.toast(context, "设备标识不存在！");
                    break;
                case 2:
                    LogUtil.e("cxy", gateWayId + "/" + deviceTypeCode + "/" + pos + "/" + deviceTag + "/" + deviceName);
                    // The form is hidden and the loading layout shown before the request starts.
                    layoutcontent.setVisibility(View.GONE);
                    layoutloading.setVisibility(View.VISIBLE);
                    // Results are observed on the main thread because the callbacks change views
                    // and call finish.
                    ApiContent.addDevice(gateWayId, deviceTypeCode, pos, deviceTag, deviceName).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new DisposableObserver<BaseResponse>() {
                                @Override
                                public void onNext(BaseResponse baseResponse) {
                                    LogUtil.e("cxy", new Gson().toJson(baseResponse));
                                    // The result is acted on after 2500 ms. On code 200 the screen
                                    // toasts and closes. Otherwise the loading text shows the
                                    // failure reason, the image changes to pic_wait, and the
                                    // loading layout stays visible.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (baseResponse.getCode() == 200) {
                                                ToastUtils.toast(context, "添加成功！");
                                                finish();
                                            } else {
                                                textloding.setText("绑定失败，" + baseResponse.getMsg());
                                                imageView.setBackgroundResource(R.mipmap.pic_wait);
                                                ToastUtils.toast(context, baseResponse.getMsg());
                                            }
                                        }
                                    }, 2500);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Only a toast is shown here; the loading layout stays in
                                    // place.
                                    ToastUtils.toastCustom(context, "未能连接至服务端，请检查网络。");
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                case 3:
                    ToastUtils.toast(context, "" + msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        // deviceName defaults to the type name, and the tag starts empty, so the user has to enter
        // one before submit passes its check.
        device = new Gson().fromJson(getIntent().getStringExtra("devicedata"), DeviceByTypeResponse.DataBean.class);
        LogUtil.etoJson("cxy", device);
        textName.setText("" + device.getTypeName());
        deviceName = device.getTypeName();
        textTag.setText("");
        deviceTypeCode = device.getTypeCode();
        // A null name for these groups matches the name row refusing edits for them.
        if (device.getGroupCode().equals("SENSOR") || device.getGroupCode().equals("ACTUTOR")) {
            deviceName = null;
        }
        String pos1 = getIntent().getStringExtra("pos");
        if (pos1 != null && !pos1.equals("")) {
            // The five room codes preselect their room. Any other value leaves pos at its default
            // and no room highlighted.
            switch (pos1) {
                case "LIVINGROOM":
                    click(0);
                    break;
                case "BEDROOM":
                    click(1);
                    break;
                case "KITCHEN":
                    click(2);
                    break;
                case "WC":
                    click(3);
                    break;
                case "TERRACE":
                    click(4);
                    break;
            }
        }
        // Loads the project's gateways off the main thread. Success needs status 0 and a non-empty
        // page set; anything else sends message 3 with the no-gateway text.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GateWaySearch gateWaySearch = new Gson().fromJson(MOkhttpUtils.getWithHeader(BaseData.nleUrl + "/Devices?ProjectKeyWord=" + BaseData.projectID), GateWaySearch.class);
                    if (gateWaySearch.getStatus() == 0 && gateWaySearch.getResultObj().getPageSet() != null && gateWaySearch.getResultObj().getPageSet().size() > 0) {
                        // pageSet is stored before message 0 is sent, so handler case 0 reads the
                        // new list.
                        pageSet = gateWaySearch.getResultObj().getPageSet();
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.obtainMessage(3, "未找到网关！").sendToTarget();
                    }
                } catch (Exception e) {
                    Log.e("try", "" + e.toString());
                    handler.obtainMessage(3, "未能连接至服务端，请检查网络。").sendToTarget();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 带数据返回的activityresult处理
        LogUtil.e("edit", requestCode + "/" + resultCode + "/");
        // Only result code 101 carries "data". Any other result, such as a back press, leaves the
        // tag and name unchanged.
        if (requestCode == 7 && resultCode == 101) {
            deviceTag = data.getStringExtra("data");
            textTag.setText(deviceTag);
        } else if (requestCode == 8 && resultCode == 101) {
            deviceName = data.getStringExtra("data");
            textName.setText(deviceName);
        }
    }
}
