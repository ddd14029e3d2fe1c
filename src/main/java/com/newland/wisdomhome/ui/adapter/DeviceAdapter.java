/*
 * Fills a RecyclerView with one row per device entry, for the position code given at construction.
 * A row whose device name is null is drawn as an add-device placeholder, which opens
 * DeviceSetActivity with a Gson-serialized description of the type. Any other row shows the device
 * status on a check box, a lamp-control button for lights, and a link to that type's strategy
 * screen. Toggling the check box by hand calls control, which sends the new status through
 * ApiContent. On the main thread it then either reports success to the ControlListener or rebinds
 * every row, and row clicks and long clicks go to a replaceable OnItemClickListener.
 */
package com.newland.wisdomhome.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.listener.ControlListener;
import com.newland.wisdomhome.listener.OnItemClickListener;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.DeviceByPosResponse;
import com.newland.wisdomhome.model.response.DeviceByTypeResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.activity.DeviceSetActivity;
import com.newland.wisdomhome.ui.activity.LampControlActivity;
import com.newland.wisdomhome.ui.activity.strategy.AirStrategyActivity;
import com.newland.wisdomhome.ui.activity.strategy.CurtainsActivity;
import com.newland.wisdomhome.ui.activity.strategy.FilterActivity;
import com.newland.wisdomhome.ui.activity.strategy.LampStrategyActivity;
import com.newland.wisdomhome.ui.activity.strategy.LampWCActivity;
import com.newland.wisdomhome.ui.activity.strategy.OrdinaryActivity;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {


    /**
     * Backing list. setDatas swaps the reference without notifying, so a new list is drawn only
     * after a notify call, and getDatas hands out this same list, so edits made through it change
     * the rows directly.
     */
    ArrayList<DeviceByPosResponse.DataBean> datas = new ArrayList<>();
    public ArrayList<DeviceByPosResponse.DataBean> getDatas() {return datas;}
    public void setDatas(ArrayList<DeviceByPosResponse.DataBean> datas) {this.datas = datas;}

    /**
     * No-op default, so the row click handlers can call it before setOnItemClickListener is used.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    Context context;
    /**
     * Position code sent with every control request and passed as the "pos" extra to every screen
     * this adapter opens.
     */
    String pos;

    /**
     * No-op default. The constructor replaces it with the caller's listener, which control
     * notifies after each successful request.
     */
    ControlListener     controlListener=new ControlListener() {
        @Override
        public void onSuccess() {

        }
    };
    public DeviceAdapter(Context context,String pos,ControlListener controlListener) {
        this.context    =   context;
        this.pos        =   pos;
        this.controlListener    =   controlListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false lets the row take the parent's layout params
        // while RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null device name marks a type with no device yet, drawn as a placeholder; every other
        // row is treated as a live device.
        if (datas.get(position).getDeviceName() == null){
            // Describes the type to add. It is serialized only when the add area is tapped, so the
            // switch below must fill it. For an unknown type code no case matches: the bean stays
            // empty and the texts keep whatever a recycled holder showed. A null type code throws
            // when switched on.
            final DeviceByTypeResponse.DataBean dataBean=new DeviceByTypeResponse.DataBean();
            switch (datas.get(position).getTypeCode()){
                case "AIR_CONDITIONING":
                    holder.textName.setText("空调");
                    holder.textInfo.setText("尚未添加空调");
                    holder.textSet.setText("添加空调");
                    dataBean.setGroupCode("SOCKET");
                    dataBean.setTypeCode("AIR_CONDITIONING");
                    dataBean.setTypeName("空调智能插座");
                    break;
                case "LIGHT":
                    holder.textName.setText("灯光");
                    holder.textInfo.setText("尚未添加灯光");
                    holder.textSet.setText("添加灯光");
                    dataBean.setGroupCode("ILLUMINATION");
                    dataBean.setTypeCode("LIGHT");
                    dataBean.setTypeName("灯光");
                    break;
                case "CURTAIN_CONTROLLER":
                    holder.textName.setText("窗帘");
                    holder.textInfo.setText("尚未添加窗帘");
                    holder.textSet.setText("添加窗帘");
                    dataBean.setGroupCode("HOME");
                    dataBean.setTypeCode("CURTAIN_CONTROLLER");
                    dataBean.setTypeName("窗帘控制器");
                    break;
                case "ORDINARY":
                    holder.textName.setText("排气扇");
                    holder.textInfo.setText("尚未添加排气扇");
                    holder.textSet.setText("添加排气扇");
                    dataBean.setGroupCode("SOCKET");
                    dataBean.setTypeCode("ORDINARY");
                    dataBean.setTypeName("普通智能插座");
                    break;
                case "FILTER":
                    holder.textName.setText("净化器");
                    holder.textInfo.setText("尚未添加净化器");
                    holder.textSet.setText("添加净化器");
                    dataBean.setGroupCode("HOME");
                    dataBean.setTypeCode("FILTER");
                    dataBean.setTypeName("净化器");
                    break;
            }
            // Colours, background and visibilities are reset on every bind because a holder can be
            // recycled between placeholder rows and live rows.
            holder.imgAdd.setVisibility(View.VISIBLE);
            holder.switchState.setVisibility(View.GONE);
            holder.btncontrol.setVisibility(View.GONE);
            holder.textSet.setTextColor(context.getResources().getColor(R.color.m_white));
            holder.linearSet.setBackgroundResource(R.drawable.m_shape_blue_con_none);

            // Clearing the handlers keeps a holder recycled from a live row from carrying that
            // row's switch and lamp handlers into this placeholder.
            holder.switchState.setOnCheckedChangeListener(null);
            holder.btncontrol.setOnClickListener(null);
            holder.linearSet.setOnClickListener(new View.OnClickListener() {  //设备添加
                @Override
                public void onClick(View v) {
                    // Example: for a LIGHT placeholder the extra carries groupCode ILLUMINATION,
                    // typeCode LIGHT and the lighting type name, alongside the current position
                    // code.
                    context.startActivity(new Intent(context,DeviceSetActivity.class).putExtra("pos",pos).putExtra("devicedata",new Gson().toJson(dataBean)));

                }
            });
        }else {
            // Only LIGHT swaps the check box for the lamp-control button; other known types show
            // the check box. An unknown code leaves both visibilities as the recycled holder had
            // them.
            switch (datas.get(position).getTypeCode()) {
                case "AIR_CONDITIONING":
                    holder.textName.setText("空调");
                    holder.switchState.setVisibility(View.VISIBLE);
                    holder.btncontrol.setVisibility(View.GONE);
                    break;
                case "LIGHT":
                    holder.textName.setText("灯光");
                    holder.switchState.setVisibility(View.GONE);
                    holder.btncontrol.setVisibility(View.VISIBLE);
                    break;
                case "CURTAIN_CONTROLLER":
                    holder.textName.setText("窗帘");
                    holder.switchState.setVisibility(View.VISIBLE);
                    holder.btncontrol.setVisibility(View.GONE);
                    break;
                case "ORDINARY":
                    holder.textName.setText("排气扇");
                    holder.switchState.setVisibility(View.VISIBLE);
                    holder.btncontrol.setVisibility(View.GONE);
                    break;
                case "FILTER":
                    holder.textName.setText("净化器");
                    holder.switchState.setVisibility(View.VISIBLE);
                    holder.btncontrol.setVisibility(View.GONE);
                    break;
            }
            //状态 0 关 1开

            if (datas.get(position).getDeviceStatus()!=null) {
                if (datas.get(position).getDeviceStatus().equals("0")) {
                    holder.switchState.setChecked(false);
                } else {
                    holder.switchState.setChecked(true);
                }
            } else {
                holder.switchState.setChecked(false);
            }
            // The previous bind's listener is still attached while setChecked runs above, and
            // setChecked fires it. The isPressed check makes such programmatic changes send
            // nothing, so only a user's tap reaches control.
            holder.switchState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()){
                        if (isChecked){
                            // The request is keyed by the position code and the type code taken
                            // from the bound entry, with "1" for checked and "0" for unchecked.
                            control(pos, datas.get(position).getTypeCode(), "1");
                        }else {
                            control(pos, datas.get(position).getTypeCode(), "0");
                        }
                    }

                }
            });

            //如果是灯光
            holder.btncontrol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens lamp control for the whole position. The handler is set on every live
                    // row, but the button is visible only on LIGHT rows.
                    context.startActivity(new Intent(context, LampControlActivity.class).putExtra("pos", pos));
                }
            });
            // Live rows take their info text from the data and restore the strategy styling,
            // undoing what a placeholder bind may have left on this holder.
            holder.textInfo.setText(datas.get(position).getInfo());
            holder.textSet.setText("设备策略配置");
            holder.textSet.setTextColor(context.getResources().getColor(R.color.m_blue_text_c6));
            holder.linearSet.setBackgroundResource(R.drawable.m_shape_blue_con_set);
            holder.imgAdd.setVisibility(View.GONE);
            holder.linearSet.setOnClickListener(new View.OnClickListener() {  //策略设置
                @Override
                public void onClick(View v) {
                    // Each known type opens its own strategy screen with the position code and
                    // type code as extras; an unknown code opens nothing.
                    switch (datas.get(position).getTypeCode()) {
                        case "AIR_CONDITIONING":
                            context.startActivity(new Intent(context, AirStrategyActivity.class).putExtra("pos", pos).putExtra("type", datas.get(position).getTypeCode()));
                            break;
                        case "LIGHT":
                            // Lighting in the position code "WC" gets its own screen, and lighting
                            // in every other position uses the general lamp strategy screen.
                            if (pos.equals("WC")) {
                                context.startActivity(new Intent(context, LampWCActivity.class).putExtra("pos", pos).putExtra("type", datas.get(position).getTypeCode()));
                            } else {
                                context.startActivity(new Intent(context, LampStrategyActivity.class).putExtra("pos", pos).putExtra("type", datas.get(position).getTypeCode()));
                            }
                            break;
                        case "CURTAIN_CONTROLLER":
                            context.startActivity(new Intent(context, CurtainsActivity.class).putExtra("pos", pos).putExtra("type", datas.get(position).getTypeCode()));
                            break;
                        case "ORDINARY":
                            context.startActivity(new Intent(context, OrdinaryActivity.class).putExtra("pos", pos).putExtra("type", datas.get(position).getTypeCode()));

                            break;
                        case "FILTER":
                            context.startActivity(new Intent(context, FilterActivity.class).putExtra("pos", pos).putExtra("type", datas.get(position).getTypeCode()));
                            break;
                    }
                }
            });
        }

        // Both handlers read the listener field at click time, so a listener set after binding
        // still receives clicks on rows already bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v, position);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mItemClickListener.onItemLongClick(v, position);
                // Returning false leaves the long click unconsumed, so the view's normal
                // long-press handling still runs.
                return false;
            }
        });
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Replaces the no-op default; passing null makes later clicks throw.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Looks up the row's views once, when the row is inflated, so each bind only sets their
     * content.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textName;
        public TextView textInfo;
        public TextView textSet;
        public ImageView imgAdd;
        public CheckBox switchState;
        public LinearLayout linearSet;
        public Button btncontrol;

        public ViewHolder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.textName);
            textInfo = (TextView) itemView.findViewById(R.id.textInfo);
            textSet = (TextView) itemView.findViewById(R.id.textSet);
            imgAdd = (ImageView) itemView.findViewById(R.id.imgAdd);
            switchState = (CheckBox) itemView.findViewById(R.id.switchState);
            linearSet = (LinearLayout) itemView.findViewById(R.id.linearSet);
            btncontrol = (Button) itemView.findViewById(R.id.btncontrol);
        }
    }
    /**
     * Results are observed on the main thread because every outcome shows a toast and the failure
     * paths rebind the list.
     */
    public void control(String posCode,String typeCode,String status) {
        ApiContent.controlDevice(posCode, typeCode, status).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseResponse>() {

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        LogUtil.e("cxy88",new Gson().toJson(baseResponse));
                        // Only code 200 counts as success. The check box already shows the new
                        // state, so nothing is redrawn and the ControlListener is told instead.
                        if (baseResponse.getCode() == 200) {
                            ToastUtils.toast(context, "控制成功！");
                            controlListener.onSuccess();
                        } else {
                            ToastUtils.toast(context, baseResponse.getMsg());
                            // Rebinds the rows, so the switch shows the device's state again.
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing failure also rebinds, putting each check box back
                        // to the status held in the data.
                        ToastUtils.toastCustom(context, "未能连接至服务端，请检查网络。");
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
