/*
 * Shows the safety strategies of one sensor type. Each row has a position name, a start--end time,
 * an alarm checkbox, a type-specific action checkbox and an on/off switch. The type code given to
 * the constructor decides the action's label and the number it adds to dealWay. An off strategy
 * can be edited: its checkboxes are enabled and its time opens TimeDialog. Switching it on locks
 * those controls, writes status, dealWay and type code into the bean and sends the whole bean to
 * the server; switching it off sends the bean with status "0".
 */
package com.newland.wisdomhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.listener.OnItemClickListener;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.SafeStrategyResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.dialog.TimeDialog;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class SafeChildAdapter extends RecyclerView.Adapter<SafeChildAdapter.ViewHolder> {
    /**
     * Compared against "WATER_LEAK", "FLAME" and "GAS_SENSOR"; any other value hides the action
     * checkbox and adds no action number to dealWay.
     */
    String code="";
    Context context;
    public SafeChildAdapter(Context context,String code){
        this.context=context;
        this.code=code;
    }
    ArrayList<SafeStrategyResponse.DataBean.SafeStrategyVo> datas = new ArrayList<>();

    public ArrayList<SafeStrategyResponse.DataBean.SafeStrategyVo> getDatas() {
        return datas;
    }

    /**
     * Replaces the list reference without notifying the adapter.
     */
    public void setDatas(ArrayList<SafeStrategyResponse.DataBean.SafeStrategyVo> datas) {
        this.datas = datas;
    }

    @Override
    public SafeChildAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_safechild, parent, false);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SafeChildAdapter.ViewHolder holder, final int position) {
        holder.textName.setText(""+datas.get(position).getPosName());
        holder.textTime.setText(datas.get(position).getStartTime()+"--"+datas.get(position).getEndTime());

        // INVISIBLE rather than GONE keeps the checkbox's space, so rows keep the same layout for
        // every type.
        if(code.equals("WATER_LEAK")){
            holder.checkboxWay.setVisibility(View.VISIBLE);
            holder.checkboxWay.setText("关闭水闸");
        }else if(code.equals("FLAME")){
            holder.checkboxWay.setVisibility(View.VISIBLE);
            holder.checkboxWay.setText("开启喷水");
        }else if(code.equals("GAS_SENSOR")){
            holder.checkboxWay.setVisibility(View.VISIBLE);
            holder.checkboxWay.setText("关闭煤气阀门");
        }else{
            holder.checkboxWay.setVisibility(View.INVISIBLE);
        }

        // dealWay is a comma list: "1" is the alarm, and "2", "3" and "4" are the type-specific
        // action. For example, "1,3" checks both boxes. Both are cleared first, since a recycled
        // holder keeps the ticks of the row it showed before.
        holder.checkboxAlarm.setChecked(false);
        holder.checkboxWay.setChecked(false);
        if(datas.get(position).getDealWay()!=null){
            String[] way=datas.get(position).getDealWay().split(",");
            for(int i=0;i<way.length;i++){
                switch (way[i]){
                    case "1":
                        holder.checkboxAlarm.setChecked(true);
                        break;
                    case "2":
                        holder.checkboxWay.setChecked(true);
                        break;
                    case "3":
                        holder.checkboxWay.setChecked(true);
                        break;
                    case "4":
                        holder.checkboxWay.setChecked(true);
                        break;
                }
            }
        }

        // Status "1" means on, and any other value binds the row as off; the helpers also reset
        // the enabled state and time click handler that a recycled holder carries over.
        if(datas.get(position).getStatus().equals("1")){
            setStateOpen(holder,position);
        }else{
            setStateClose(holder,position);
        }

        holder.switchState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a press by the user gets through, so the setChecked calls made while
                // binding and inside setStateOpen/setStateClose never send a request.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        setStateOpen(holder,position);

                        // Example: alarm and action both ticked under "WATER_LEAK" gives "1,2",
                        // and alarm alone gives "1,". split drops that trailing empty piece when
                        // the row is bound again. Action alone under "FLAME" gives "3", and
                        // neither box gives an empty string.
                        String way="";
                        if(holder.checkboxAlarm.isChecked()){
                            way+="1,";
                        }
                        if(holder.checkboxWay.isChecked()){
                            if(code.equals("WATER_LEAK")){
                                way+="2";
                            }else if(code.equals("FLAME")){
                                way+="3";
                            }else if(code.equals("GAS_SENSOR")){
                                way+="4";
                            }
                        }

                        // The bean is changed before the request and stays changed whatever the
                        // server replies.
                        datas.get(position).setStatus("1");
                        datas.get(position).setDealWay(way);

                    } else {
                        setStateClose(holder,position);
                        // Turning off keeps the bean's previous dealWay, which is sent along with
                        // status "0".
                        datas.get(position).setStatus("0");
                    }
                    datas.get(position).setDeviceTypeCode(code);
                    LogUtil.e("cxy","send:"+new Gson().toJson(datas.get(position)));

                    // The whole bean goes out, including any start and end time picked through
                    // TimeDialog, which until now only changed the local bean.
                    ApiContent.setSafeStrategy(datas.get(position)).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            LogUtil.e("cxy", new Gson().toJson(baseResponse));
                            if (baseResponse.getCode() == 200) {
                                ToastUtils.toast(context, "操作成功！");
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
            }
        });
    }

    /**
     * Locks the row for an active strategy: both checkboxes are disabled and the time text no
     * longer opens a dialog.
     */
    public void setStateOpen(ViewHolder holder,int position){
        holder.switchState.setChecked(true);
        holder.checkboxWay.setEnabled(false);
        holder.checkboxAlarm.setEnabled(false);
        holder.textTime.setTextColor(context.getResources().getColor(R.color.m_dark_textenable));
        holder.textTime.setOnClickListener(null);
    }
    /**
     * Unlocks the row. Tapping the time opens TimeDialog filled with the shown "start--end" text,
     * and a chosen range updates both the text and the bean. Nothing is sent until the switch is
     * next pressed.
     */
    public void setStateClose(final ViewHolder holder,final int position){
        holder.switchState.setChecked(false);
        holder.checkboxWay.setEnabled(true);
        holder.checkboxAlarm.setEnabled(true);
        holder.textTime.setTextColor(context.getResources().getColor(R.color.m_textshenhui));
        holder.textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimeDialog(context, holder.textTime.getText().toString(), new TimeDialog.GetTimeListener() {
                    @Override
                    public void onGetTime(String starttime, String endtime) {
                        holder.textTime.setText(starttime+"--"+endtime);
                        datas.get(position).setStartTime(starttime);
                        datas.get(position).setEndTime(endtime);
                    }
                }).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textName;
        public TextView textTime;
        CheckBox checkboxWay;
        CheckBox checkboxAlarm;
        CheckBox switchState;
        public ViewHolder(View itemView) {
            super(itemView);
            textName= (TextView) itemView.findViewById(R.id.textName);
            textTime= (TextView) itemView.findViewById(R.id.textTime);
            checkboxAlarm= (CheckBox) itemView.findViewById(R.id.checkboxAlarm);
            checkboxWay= (CheckBox) itemView.findViewById(R.id.checkboxWay);
            switchState= (CheckBox) itemView.findViewById(R.id.switchState);
        }
    }
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    public void setOnItemClickListener(OnItemClickListener listener){
        mItemClickListener = listener;

    }
}
