/*
 * Binds sensor readings to tiles of an icon and a text line, taking both from ShowDataBean records
 * already prepared by the caller. It holds no state beyond the record list, and does no formatting
 * or unit handling; the text arrives complete.
 */
package com.newland.wisdomhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.ShowDataBean;

import java.util.ArrayList;

/**
 * Sensor tiles of a room: the sensor's icon and its text, e.g. "温度:25°C".
 */
public class TempAdapter extends RecyclerView.Adapter<TempAdapter.ViewHolder> {
    Context context;

    public TempAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empty until setDatas; the caller owns and fills the list.
     */
    ArrayList<ShowDataBean> datas = new ArrayList<>();

    public ArrayList<ShowDataBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<ShowDataBean> datas) {
        this.datas = datas;
    }

    @Override
    public TempAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_temp, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TempAdapter.ViewHolder holder, int position) {
        // getIcon supplies a drawable resource id, which setImageResource loads directly.
        holder.imgIcon.setImageResource(datas.get(position).getIcon());
        // The text is shown exactly as prepared, label and unit included.
        holder.textName.setText(datas.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgIcon;
        public TextView textName;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binds only set the icon and text.
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            textName = (TextView) itemView.findViewById(R.id.textName);
        }
    }
}
