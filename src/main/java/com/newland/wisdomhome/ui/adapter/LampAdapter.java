/*
 * Shows lamps as rows with a name, an on/off picture and a switch, and sends the switch's new
 * state to the server. Binding sets the switch and picture from each lamp's deviceStatus. A user
 * press on the switch calls control with the lamp id and "1" or "0"; control reports the result in
 * a toast and, on code 200, calls the ControlListener given to the constructor. Row clicks and
 * long clicks go to an OnItemClickListener with the row position.
 */
package com.newland.wisdomhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.listener.ControlListener;
import com.newland.wisdomhome.listener.OnItemClickListener;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.LampListResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class LampAdapter extends RecyclerView.Adapter<LampAdapter.ViewHolder> {

    Context context;

    /**
     * Field initializers run before the constructor body, so the listener given here replaces the
     * field's no-op default.
     */
    public LampAdapter(Context context, ControlListener controlListener) {
        this.context = context;
        this.controlListener = controlListener;
    }

    ArrayList<LampListResponse.DataBean> datas = new ArrayList<>();

    public ArrayList<LampListResponse.DataBean> getDatas() {
        return datas;
    }

    /**
     * Replaces the list reference without notifying, so the caller must refresh the adapter.
     */
    public void setDatas(ArrayList<LampListResponse.DataBean> datas) {
        this.datas = datas;
    }

    @Override
    public LampAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lamp, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LampAdapter.ViewHolder holder, final int position) {
        holder.textName.setText(datas.get(position).getDeviceName());
        // Only a status of exactly "0" counts as off; any other value, such as "1", shows the
        // switch checked and the lamp-on picture.
        if (datas.get(position).getDeviceStatus().equals("0")) {
            holder.switchLamp.setChecked(false);
            holder.imgLamp.setBackgroundResource(R.mipmap.pic_lamp_off);
        } else {
            holder.switchLamp.setChecked(true);
            holder.imgLamp.setBackgroundResource(R.mipmap.pic_lamp_on);
        }
        holder.switchLamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed filters out the setChecked calls above, which would otherwise reach
                // the listener left from the holder's last binding and send a control request on
                // every bind.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        // Only the request is sent here; the picture is not changed and follows
                        // deviceStatus at the next bind.
                        control("" + datas.get(position).getId(), "1");
                    } else {
                        control("" + datas.get(position).getId(), "0");
                    }
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the row's click listener
                // also fires when the finger lifts.
                mItemClickListener.onItemLongClick(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    ControlListener controlListener = new ControlListener() {

        @Override
        public void onSuccess() {

        }
    };

    /**
     * Sends the lamp id and target state ("1" on, "0" off) and handles the reply on the main
     * thread. Code 200 gives a success toast and calls controlListener.onSuccess, other codes show
     * the server message, and a failed request shows a network hint. Nothing is retried and the
     * list is not changed.
     */
    public void control(String deviceID, String state) {
        ApiContent.changeLampStatus(deviceID, state).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                LogUtil.e("cxy88", new Gson().toJson(baseResponse));
                if (baseResponse.getCode() == 200) {
                    ToastUtils.toast(context, "控制成功！");
                    controlListener.onSuccess();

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
        });
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgLamp;
        public CheckBox switchLamp;
        public TextView textName;

        public ViewHolder(View itemView) {
            super(itemView);
            imgLamp = (ImageView) itemView.findViewById(R.id.imgLamp);
            switchLamp = (CheckBox) itemView.findViewById(R.id.switchLamp);
            textName = (TextView) itemView.findViewById(R.id.textName);
        }
    }

    /**
     * A no-op default, so row taps never call a null listener before the caller sets one.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;

    }

}
