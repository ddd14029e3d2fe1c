/*
 * Binds one row per monthly usage record to two text fields, the month and its value, in the order
 * the list holds them. It has no listeners or state of its own beyond the record list, which the
 * caller sets and then refreshes the adapter to show.
 */
package com.newland.wisdomhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.response.MonthByCodeResponse;

import java.util.ArrayList;

/**
 * The year's usage list of the consumption screen: one row a month, its date (create_date) and its
 * usage (usage_val).
 */
public class ListComAdapter extends RecyclerView.Adapter<ListComAdapter.ViewHolder> {
    Context context;

    public ListComAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empty until setDatas; rows follow the caller's order, with no sorting here.
     */
    ArrayList<MonthByCodeResponse.DataBean> datas = new ArrayList<>();

    public ArrayList<MonthByCodeResponse.DataBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<MonthByCodeResponse.DataBean> datas) {
        this.datas = datas;
    }

    @Override
    public ListComAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_listcom, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListComAdapter.ViewHolder holder, int position) {
        // Both fields are shown exactly as the getters return them, without any formatting.
        holder.textMonth.setText(datas.get(position).getCreate_date());
        holder.textValue.setText(datas.get(position).getUsage_val());
    }

    @Override
    public int getItemCount() {
        // One row per record, so an empty list shows nothing.
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textMonth;
        public TextView textValue;

        public ViewHolder(View itemView) {
            super(itemView);
            textMonth = (TextView) itemView.findViewById(R.id.textMonth);
            textValue = (TextView) itemView.findViewById(R.id.textValue);
        }
    }
}
