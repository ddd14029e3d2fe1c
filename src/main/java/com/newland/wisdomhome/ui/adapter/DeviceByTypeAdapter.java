/*
 * Lists device types for a RecyclerView, each row showing a type name and an icon chosen by type
 * code. The list comes in through setDatas. Taps and long taps on a row are passed, with the row's
 * position, to a replaceable OnItemClickListener that starts as a no-op.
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
import com.newland.wisdomhome.listener.OnItemClickListener;
import com.newland.wisdomhome.model.response.DeviceByTypeResponse;

import java.util.ArrayList;

public class DeviceByTypeAdapter extends RecyclerView.Adapter<DeviceByTypeAdapter.ViewHolder> {


    /**
     * setDatas swaps the list without notifying, so a new list appears only after a notify call.
     * getDatas returns this same live list.
     */
    ArrayList<DeviceByTypeResponse.DataBean> datas = new ArrayList<>();
    public ArrayList<DeviceByTypeResponse.DataBean> getDatas() {return datas;}
    public void setDatas(ArrayList<DeviceByTypeResponse.DataBean> datas) {this.datas = datas;}

    /**
     * No-op default, so row clicks do nothing harmful before setOnItemClickListener is called.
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

    public DeviceByTypeAdapter(Context context) {
        this.context    =   context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_devicebytype, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // String concatenation turns a null type name into the text "null" instead of throwing.
        holder.textName.setText(""+datas.get(position).getTypeName());

        // The handlers read the listener field at click time, so a listener set after binding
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
                // Returning false leaves the long press unconsumed, so the view's own long-press
                // handling still runs.
                return false;
            }
        });
        // The icon is set as the view background. An unknown type code clears the icon a recycled
        // holder had, and a null type code throws.
        switch (datas.get(position).getTypeCode()){
            case "AIR_CONDITIONING":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_smartsocket);
                break;
            case "ORDINARY":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_receptacle);
                break;
            case "LIGHT":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_smat_light);
                break;
            case "CURTAIN_CONTROLLER":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_curtain);
                break;
            case "FILTER":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_air_cleaner);
                break;
            case "WATER":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_water_sensor);
                break;
            case "POWER":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_electric_sensor);
                break;
            case "GAS_CONSUMPTION":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_gas_amount);
                break;
            case "INFRARED_BODY":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_body);
                break;
            case "TEMP":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_temp);
                break;
            case "HUMI":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_humi);
                break;
            case "NOISE":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_voice);
                break;
            case "AIR_QUALITY":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_air_quality);
                break;
            case "LIGHT_SENSOR":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_light);
                break;
            case "SMOKE":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_smoke);
                break;
            case "FLAME":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_fire);
                break;
            case "WATER_LEAK":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_water_measure);
                break;
            case "GAS_SENSOR":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_gas_sensor);
                break;
            case "WATER_SPRAY":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_purling);
                break;
            case "WATER_VALVE":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_water_control);
                break;
            case "GAS_VALVE":
                holder.imgDevice.setBackgroundResource(R.mipmap.pic_gas_valve);
                break;
            default:
                holder.imgDevice.setBackgroundResource(0);
        }
    }


    @Override
    public int getItemCount() {
        // One row per entry, and zero rows for an empty list.
        return datas.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Replaces the default; a null listener makes later clicks throw.
        mItemClickListener = listener;
    }

    /**
     * Finds the name and icon views once per inflated row, so binding only sets text and
     * background.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textName;
        public ImageView imgDevice;

        public ViewHolder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.textName);
            imgDevice = (ImageView) itemView.findViewById(R.id.imgDevice);
        }
    }

}
