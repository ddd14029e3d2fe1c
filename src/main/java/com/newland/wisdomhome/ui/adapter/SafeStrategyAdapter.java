/*
 * Builds a two-level list: each outer row binds one sensor-type group's name and puts that group's
 * own records into a nested RecyclerView through a SafeChildAdapter. The outer adapter only passes
 * each group's type code and record list down. Anything the child rows do happens inside
 * SafeChildAdapter. The nested list's layout manager is set once per holder and the adapter once
 * per bind, so a recycled row always shows the group now at its position.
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
import com.newland.wisdomhome.model.response.SafeStrategyResponse;

import java.util.ArrayList;

/**
 * Safety strategies grouped by sensor type: each row shows the type name over a nested list of
 * that type's room strategies, handled by a SafeChildAdapter for the type code.
 */
public class SafeStrategyAdapter extends RecyclerView.Adapter<SafeStrategyAdapter.ViewHolder> {
    Context context;

    public SafeStrategyAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empty until setDatas. Each element carries its own child list, which becomes one nested
     * list.
     */
    ArrayList<SafeStrategyResponse.DataBean> datas = new ArrayList<>();

    public ArrayList<SafeStrategyResponse.DataBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<SafeStrategyResponse.DataBean> datas) {
        this.datas = datas;
    }

    @Override
    public SafeStrategyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_safestrategy, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SafeStrategyAdapter.ViewHolder holder, int position) {
        // Read once and reused, so the name and the child list come from the same group.
        SafeStrategyResponse.DataBean dataBean = datas.get(position);
        holder.textName.setText("" + dataBean.getTypeName());
        // A new child adapter on every bind, because the type code is fixed per SafeChildAdapter.
        SafeChildAdapter safeChildAdapter = new SafeChildAdapter(context, dataBean.getTypeCode());
        // The group's list is handed to the child adapter as is, so the nested rows come from this
        // group's own records.
        safeChildAdapter.setDatas(dataBean.getList());
        // setAdapter replaces whatever child adapter a recycled row was holding.
        holder.listChild.setAdapter(safeChildAdapter);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textName;
        public RecyclerView listChild;

        public ViewHolder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.textName);
            // The nested RecyclerView is part of the row layout and needs a layout manager before
            // an adapter can show rows.
            listChild = (RecyclerView) itemView.findViewById(R.id.listChild);
            // The outer list scrolls; the nested one shows all its rows at full height.
            listChild.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            listChild.setNestedScrollingEnabled(false);
        }
    }
}
