/*
 * Lists groups as single-select rows. The first group is marked selected when data are set, and
 * tapping a row moves the selection to it. The selection lives in each bean's checked flag, which
 * binding turns into colours: m_white with an m_yellow bar for the selected row, m_white_ee for
 * the rest. Clicks and long clicks are passed on with the row position to the OnItemClickListener
 * the caller sets.
 */
package com.newland.wisdomhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.listener.OnItemClickListener;
import com.newland.wisdomhome.model.response.GroupsResponse;

import java.util.ArrayList;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.ViewHolder> {
    Context context;

    public GroupsAdapter(Context context) {
        this.context = context;
    }

    ArrayList<GroupsResponse.DataBean> datas = new ArrayList<>();

    public ArrayList<GroupsResponse.DataBean> getDatas() {
        return datas;
    }

    /**
     * Does not notify the adapter, so the caller must refresh the view after setting data; an
     * empty list is accepted and leaves nothing selected.
     */
    public void setDatas(ArrayList<GroupsResponse.DataBean> datas) {
        this.datas = datas;
        if (datas.size() > 0) {
            datas.get(0).setChecked(true);
        }
    }

    @Override
    public GroupsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_groups, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GroupsAdapter.ViewHolder holder, final int position) {
        holder.textName.setText("" + datas.get(position).getNoteDesc());
        holder.linearItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the click listener also
                // runs when the finger lifts and selects the row as well.
                mItemClickListener.onItemLongClick(v, position);
                return false;
            }
        });
        holder.linearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting one leaves exactly one row selected, and the
                // full refresh recolours every visible row.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setChecked(false);
                }
                datas.get(position).setChecked(true);
                GroupsAdapter.this.notifyDataSetChanged();
                mItemClickListener.onItemClick(v, position);
            }
        });
        // Both branches set colours because a recycled holder keeps the colours of the row it
        // showed before.
        if (datas.get(position).isChecked()) {
            holder.linearItem.setBackgroundColor(context.getResources().getColor(R.color.m_white));
            holder.linearBar.setBackgroundColor(context.getResources().getColor(R.color.m_yellow));
        } else {
            holder.linearItem.setBackgroundColor(context.getResources().getColor(R.color.m_white_ee));
            holder.linearBar.setBackgroundColor(context.getResources().getColor(R.color.m_white_ee));
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textName;
        public LinearLayout linearItem;
        public LinearLayout linearBar;

        public ViewHolder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.textName);
            linearItem = (LinearLayout) itemView.findViewById(R.id.linearItem);
            linearBar = (LinearLayout) itemView.findViewById(R.id.linearBar);
        }
    }

    /**
     * A no-op default, so clicks never call a null listener before the caller sets one.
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
