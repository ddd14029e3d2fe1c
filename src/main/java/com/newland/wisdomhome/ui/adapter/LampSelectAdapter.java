/*
 * Binds lamp records to rows of a name and a checkbox, and keeps each record's checked flag in
 * step with the user's ticks. The selection lives only in the records of the list passed to
 * setDatas, so the caller reads it back by walking that same list; the adapter stores no selection
 * of its own.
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

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.response.LampListResponse;

import java.util.ArrayList;

/**
 * Lamps to pick for a lamp strategy: each shows its name and a checkbox that mirrors the lamp's
 * checked flag and writes the user's ticks back into it.
 */
public class LampSelectAdapter extends RecyclerView.Adapter<LampSelectAdapter.ViewHolder> {
    /**
     * Used only to inflate rows.
     */
    Context context;

    public LampSelectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empty until setDatas hands over the caller's list, which the checkbox handler then writes
     * into.
     */
    ArrayList<LampListResponse.DataBean> datas = new ArrayList<>();

    public ArrayList<LampListResponse.DataBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<LampListResponse.DataBean> datas) {
        this.datas = datas;
    }

    @Override
    public LampSelectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lampselect, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LampSelectAdapter.ViewHolder holder, final int position) {
        holder.textName.setText(datas.get(position).getDeviceName());
        // The box is set from the record on every bind, so a recycled row shows this lamp's state
        // rather than the state of the lamp it last showed.
        holder.checkbox.setChecked(datas.get(position).isChecked());
        // Registering a new listener replaces the old one, so after this line a tick writes to the
        // record at this bind's position.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked above also fires a listener left from an earlier bind; isPressed
                // keeps those calls from writing into the data.
                if (buttonView.isPressed()) {
                    datas.get(position).setChecked(isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textName;
        CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.textName);
            // The checkbox is package-visible only, unlike textName; it is reached through the
            // holder within this adapter.
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
