/*
 * Binds alarm history records to rows of four text fields and supplies a scroll listener that asks
 * for more records when the user reaches the end of the list. The record list is shared with its
 * owner, and the adapter never notifies itself. New records show only after the owner adds them to
 * the list from getDatas and refreshes the adapter. EndlessRecyclerOnScrollListener only signals
 * that the end was reached and leaves fetching to its subclass. Every position uses the same row
 * layout, and each bind reads the record at that position again.
 */
package com.newland.wisdomhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.response.HisAlarmResponse;
import com.newland.wisdomhome.utils.DateUtil;

import java.util.ArrayList;

/**
 * Alarm history rows: time, sensor type (eventType) and room (posName) in the columns of the
 * screen's three sort headers, with the alarm text below them.
 */
public class HisAlarmAdapter extends RecyclerView.Adapter<HisAlarmAdapter.ViewHolder> {
    /**
     * Used only to get the LayoutInflater for new rows.
     */
    Context context;

    public HisAlarmAdapter(Context context) {
        this.context = context;
    }

    /**
     * Starts empty, so the list shows no rows until data is set. setDatas swaps in the caller's
     * list rather than copying it.
     */
    ArrayList<HisAlarmResponse.DataBean.HisAlarm> datas = new ArrayList<>();

    /**
     * Returns the live list; the screen appends further pages to it.
     */
    public ArrayList<HisAlarmResponse.DataBean.HisAlarm> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<HisAlarmResponse.DataBean.HisAlarm> datas) {
        this.datas = datas;
    }

    @Override
    public HisAlarmAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hisalarm, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HisAlarmAdapter.ViewHolder holder, int position) {
        // Date and time on two lines, so the time column stays narrow.
        holder.textTime.setText(DateUtil.stampToDate(datas.get(position).getErrorTime(), true));
        // Concatenating with "" turns any field type into text. A null field is rendered as the
        // word null.
        holder.textType.setText("" + datas.get(position).getEventType());
        holder.textPos.setText("" + datas.get(position).getPosName());
        holder.textInfo.setText("" + datas.get(position).getErrorInfo());
    }

    @Override
    public int getItemCount() {
        // Follows the shared list directly, so the count changes as soon as the owner changes the
        // list.
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textTime;
        public TextView textType;
        public TextView textPos;
        public TextView textInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binds only set text on them.
            textTime = (TextView) itemView.findViewById(R.id.textTime);
            textType = (TextView) itemView.findViewById(R.id.textType);
            textPos = (TextView) itemView.findViewById(R.id.textPos);
            textInfo = (TextView) itemView.findViewById(R.id.textInfo);
        }
    }

    /**
     * Calls onLoadMore when a downward scroll brings the last item fully into view. That happens
     * once per arrival at the end, because the list cannot scroll further down from there. Needs a
     * LinearLayoutManager.
     */
    public static abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

        public EndlessRecyclerOnScrollListener() {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Only downward scrolls are checked. For example, with 20 items this fires once item
            // 19 is completely visible; scrolling up past it never triggers.
            if (dy > 0 && manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                onLoadMore();
            }
        }

        /**
         * Runs synchronously inside onScrolled, so a long task started here should not block it.
         */
        public abstract void onLoadMore();
    }
}
