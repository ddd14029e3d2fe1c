/*
 * Binds one tile per room, showing the room name and its device count, and forwards taps and long
 * presses to a replaceable OnItemClickListener. Records come from the list passed to setDatas and
 * are read afresh on each bind. The default listener does nothing, so tiles can be bound and
 * tapped before the screen installs its own listener.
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
import com.newland.wisdomhome.model.response.DeviceCountResponse;

import java.util.ArrayList;

/**
 * Room grid of the device tab: each tile shows the room name (noteDesc) and how many devices it
 * holds (num). A tap is handed to the item click listener.
 */
public class RoomsAdapter extends RecyclerView.Adapter<RoomsAdapter.ViewHolder> {
    Context context;

    public RoomsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empty until setDatas; the grid shows nothing before the counts arrive.
     */
    ArrayList<DeviceCountResponse.DataBean> datas = new ArrayList<>();

    public ArrayList<DeviceCountResponse.DataBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<DeviceCountResponse.DataBean> datas) {
        this.datas = datas;
    }

    @Override
    public RoomsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rooms, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RoomsAdapter.ViewHolder holder, final int position) {
        holder.textName.setText("" + datas.get(position).getNoteDesc());
        // The count is followed by the text 个设备, so a room with num 3 shows 3个设备.
        holder.textNum.setText(datas.get(position).getNum() + "个设备");
        // The position is captured at bind time, and the listener is replaced on every rebind of
        // this tile.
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
                // Returning false leaves the long press unhandled, so lifting the finger
                // afterwards also delivers a normal click to onItemClick.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textName;
        public TextView textNum;

        public ViewHolder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.textName);
            textNum = (TextView) itemView.findViewById(R.id.textNum);
        }
    }

    /**
     * The default does nothing, so taps before setOnItemClickListener are ignored rather than
     * failing.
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
     * The tile listeners read this field when clicked, so tiles bound earlier use the new listener
     * too.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
