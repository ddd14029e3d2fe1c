/*
 * Shows devices as rows that slide sideways. Each row holds screen-wide content and a slip_ll
 * action strip inside an ElasticHorizontalScrollView. The caller supplies the list through
 * setDatas and turns selection mode on or off with setShowCheckbox. In selection mode, user ticks
 * are written into the device beans, so getDatas exposes the selection. Tapping the position label
 * opens ChangePosDialog for that device, tapping the content resets the row's scroll view, and
 * tapping the strip asks the server to unbind the device and removes it from the list on success.
 */
package com.newland.wisdomhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.DeviceListResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.dialog.ChangePosDialog;
import com.newland.wisdomhome.ui.view.ElasticHorizontalScrollView;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class DeviceSlipAdapter extends RecyclerView.Adapter<DeviceSlipAdapter.ViewHolder> {

    Context context;

    public DeviceSlipAdapter(Context context) {
        this.context = context;
    }

    /**
     * Read on every bind, and setShowCheckbox does not notify, so the caller must refresh the
     * adapter before rows already on screen show or hide their checkbox.
     */
    boolean showCheckbox = false;

    public boolean getShowCheckbox() {
        return showCheckbox;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    /**
     * getDatas hands out this same list object, so callers see the checked flags written by taps
     * and the removals done by unbinding, and their own edits show on the next bind.
     */
    ArrayList<DeviceListResponse.DataBean> datas = new ArrayList<>();

    public ArrayList<DeviceListResponse.DataBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<DeviceListResponse.DataBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public DeviceSlipAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The content is given the display's full width in pixels, so it is as wide as the screen
        // whatever the parent's width.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slipview, parent, false);
        LinearLayout contentLL
                = (LinearLayout) view.findViewById(R.id.content_ll);
        View maincontent
                = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slipcontent, null, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(parent.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        maincontent.setLayoutParams(layoutParams);
        contentLL.addView(maincontent);

        // A threshold of 0 makes the holder measure slip_ll after layout instead of forcing a
        // fixed width on it.
        DeviceSlipAdapter.ViewHolder vh = new DeviceSlipAdapter.ViewHolder(view, 0);
        return vh;
    }

    @Override
    public void onBindViewHolder(final DeviceSlipAdapter.ViewHolder holder, final int position) {

        // Holders are recycled, so visibility is set in both branches; entering selection mode
        // also resets the row's scroll view.
        if (!getShowCheckbox()) {
            holder.checkbox.setVisibility(View.GONE);
        } else {
            holder.mElasticHorizontalScrollView.reset();
            holder.checkbox.setVisibility(View.VISIBLE);
        }
        // This runs while the listener from the holder's previous binding is still attached; that
        // listener ignores it because only a press by the user passes its isPressed check.
        holder.checkbox.setChecked(datas.get(position).isChecked());

        holder.textName.setText("" + datas.get(position).getDeviceName());

        holder.textPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChangePosDialog(context, datas.get(position)).show();
            }
        });
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user taps reach the bean, so setChecked calls made during binding never
                // overwrite the model.
                if (buttonView.isPressed()) {
                    datas.get(position).setChecked(isChecked);
                }
            }
        });
        holder.content_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mElasticHorizontalScrollView.reset();
            }
        });

        holder.slip_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mElasticHorizontalScrollView.reset();
                // The row stays until the server returns code 200. Then this device, wherever it
                // now is in the list, is removed, and the full refresh rebinds every row.
                final DeviceListResponse.DataBean device = datas.get(position);
                // The numeric id is turned into text by concatenation, and the reply is handled on
                // the main thread because it touches the list, the adapter and toasts.
                ApiContent.unBindDevice("" + device.getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        LogUtil.e("cxy", new Gson().toJson(baseResponse));
                        // Any code other than 200 leaves the list unchanged and shows the server's
                        // message, while a failed request shows a network hint instead.
                        if (baseResponse.getCode() == 200) {
                            datas.remove(device);
                            notifyDataSetChanged();
                            ToastUtils.toast(context, "解绑成功！");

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
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * 用来显示的 ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View slip_ll;
        public ElasticHorizontalScrollView mElasticHorizontalScrollView;

        public View content_ll;
        public TextView textName;
        public TextView textPos;

        CheckBox checkbox;

        /**
         * threshold is a width in pixels. A nonzero value fixes slip_ll to that width and passes
         * it to the scroll view, while 0 leaves slip_ll's width to layout.
         */
        public ViewHolder(View itemView, int threshold) {
            super(itemView);

            this.slip_ll = itemView.findViewById(R.id.slip_ll);
            this.content_ll = itemView.findViewById(R.id.content_ll);
            this.mElasticHorizontalScrollView = (ElasticHorizontalScrollView) itemView.findViewById(R.id.ElasticHorizontalScrollView);

            if (threshold != 0) {
                LinearLayout.LayoutParams layoutParams
                        = new LinearLayout.LayoutParams(threshold, LinearLayout.LayoutParams.WRAP_CONTENT);

                slip_ll.setLayoutParams(layoutParams);
                mElasticHorizontalScrollView.setThreshold(threshold);
            } else {
                // In the constructor the view has not been laid out yet, so getWidth() would
                // return 0; the posted task reads the width after layout and passes it as the
                // threshold.
                slip_ll.post(new Runnable() {
                    @Override
                    public void run() {
                        int width1 = slip_ll.getWidth();
                        mElasticHorizontalScrollView.setThreshold(width1);
                    }
                });
            }

            this.textName = (TextView) itemView.findViewById(R.id.textName);
            this.textPos = (TextView) itemView.findViewById(R.id.textPos);
            this.checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }


    }
}
