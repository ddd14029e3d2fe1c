/*
 * Moves a device to another room. A spinner lists room labels, and on confirm the matching
 * position code is sent to the server with the device id. The spinner listener stores the chosen
 * index in nowpos, and the confirm handler reads it and calls ApiContent.changePos. On a 200
 * response the handler posts "refresh" on EventBus, shows a toast and dismisses. Any other code
 * shows the server's message and leaves the dialog open.
 */
package com.newland.wisdomhome.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.DeviceListResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import org.greenrobot.eventbus.EventBus;

public class ChangePosDialog extends Dialog {

    /**
     * Labels shown in the spinner, parallel to position: index i here is sent as position[i], so
     * both arrays must keep the same length and order.
     */
    String[] positionName = new String[]{"客厅","卧室","厨房","卫生间","阳台"};
    String[] position = new String[]{"LIVINGROOM","BEDROOM","KITCHEN","WC","TERRACE"};
    Spinner spinnerpos;
    TextView textName;
    /**
     * Shared index into both arrays. It starts at 0, so the first room is sent until the spinner
     * reports a selection.
     */
    int nowpos = 0;

    public ChangePosDialog(@NonNull Context context, DeviceListResponse.DataBean dataBean) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_changepos);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerpos = findViewById(R.id.spinnerpos);
        textName = findViewById(R.id.textName);

        spinnerpos.setAdapter(new ArrayAdapter(context,android.R.layout.simple_list_item_1,positionName));
        spinnerpos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                nowpos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns before any request when ToastUtils.isFastClick() is false, so a request
                // goes out only on clicks that pass that check.
                if (!ToastUtils.isFastClick()) {
                    return;
                }
                LogUtil.e("cxy",dataBean.getId() + "-" + position[nowpos]);
                ApiContent.changePos(dataBean.getId(),position[nowpos])
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                LogUtil.e("cxy",new Gson().toJson(baseResponse));
                                if (baseResponse.getCode() == 200) {
                                    EventBus.getDefault().post("refresh");
                                    ToastUtils.toast(context,"变换成功！");
                                    dismiss();
                                } else {
                                    ToastUtils.toast(context, baseResponse.getMsg());
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Every stream error, of any cause, shows the same connection
                                // message and leaves the dialog open.
                                ToastUtils.toastCustom(context, "未能连接至服务端，请检查网络。");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });

        // Preselects the device's current room by matching its pos code. If nothing matches, the
        // spinner keeps its first entry. getPos() must not return null, or equals throws.
        for (int i = 0;i < position.length;i++) {
            if (dataBean.getPos().equals(position[i])) {
                spinnerpos.setSelection(i);
            }
        }
        textName.setText(dataBean.getDeviceName());
    }
}
