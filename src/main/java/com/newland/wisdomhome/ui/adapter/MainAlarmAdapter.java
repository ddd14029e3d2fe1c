/*
 * Binds recent alarm records to rows showing the alarm text and a short timestamp, and forwards
 * taps and long presses to a replaceable OnItemClickListener. The list passed to setDatas is used
 * directly. Until setOnItemClickListener is called, a listener that does nothing receives the
 * events, so binding never depends on a listener being set first.
 */
package com.newland.wisdomhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.listener.OnItemClickListener;
import com.newland.wisdomhome.model.response.HisAlarmResponse;
import com.newland.wisdomhome.utils.DateUtil;

import java.util.ArrayList;

/**
 * The latest alarms on the main tab: the alarm text and when it happened ("MM-dd HH:mm:ss"). A tap
 * on a row is handed to the item click listener.
 */
public class MainAlarmAdapter extends RecyclerView.Adapter<MainAlarmAdapter.ViewHolder> {
    Context context;

    public MainAlarmAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empty until setDatas, so no rows show before the first load.
     */
    ArrayList<HisAlarmResponse.DataBean.HisAlarm> datas = new ArrayList<>();

    public ArrayList<HisAlarmResponse.DataBean.HisAlarm> getDatas() {
        return datas;
    }

    /**
     * Keeps the list itself, not a copy, so alarms appended to it later show on the next refresh.
     */
    public void setDatas(ArrayList<HisAlarmResponse.DataBean.HisAlarm> datas) {
        this.datas = datas;
    }

    @Override
    public MainAlarmAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mainalarm, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MainAlarmAdapter.ViewHolder holder, final int position) {
        holder.textInfo.setText("" + datas.get(position).getErrorInfo());
        // Passes false to stampToDate, where the alarm history list passes true for its two-line
        // form.
        holder.textTime.setText(DateUtil.stampToDate(datas.get(position).getErrorTime(), false));
        // A new listener is set on every bind, so a recycled row reports the position it was last
        // bound to.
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
                // Returning false leaves the long press unhandled. Android then also delivers a
                // normal click when the finger lifts, so onItemClick follows onItemLongClick.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textInfo;
        public TextView textTime;

        public ViewHolder(View itemView) {
            super(itemView);
            textInfo = (TextView) itemView.findViewById(R.id.textInfo);
            textTime = (TextView) itemView.findViewById(R.id.textTime);
        }
    }

    /**
     * The default does nothing, so clicks before setOnItemClickListener are simply dropped.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    /**
     * The row listeners read this field at click time, so rows bound earlier also switch to the
     * new listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
