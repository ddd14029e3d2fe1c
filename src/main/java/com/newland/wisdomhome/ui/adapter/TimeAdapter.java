/*
 * Shows a mutable list of time strings as rows, followed by one add row, choosing the row type
 * from the position alone. Rows edit, append or delete entries in the shared list directly, and
 * each change calls notifyDataSetChanged. A full rebind then recomputes each row's delete
 * visibility and whether the add row appears. Because getDatas returns the same list the rows
 * edit, the owner reads the result without any copy step.
 */
package com.newland.wisdomhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.ui.dialog.AddTimeDialog;

import java.util.ArrayList;

/**
 * The "HH:mm" times of a device strategy, edited in place: tapping a time opens AddTimeDialog to
 * change it, a row's delete removes it, and the last row, "添加时间", opens AddTimeDialog for a new
 * time. An empty list (time option off) shows nothing, not even the add row, and the last time
 * cannot be deleted, since the screens join the times and save at least one.
 */
public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ViewHolder> {
    /**
     * View type for a row showing one time from datas.
     */
    static final int TYPE_TIME = 0;
    /**
     * View type for the trailing row that adds a time.
     */
    static final int TYPE_ADD = 1;

    Context context;

    public TimeAdapter(Context context) {
        this.context = context;
    }

    ArrayList<String> datas = new ArrayList<>();

    /**
     * Returns the live list; the screens seed it and read it back when saving.
     */
    public ArrayList<String> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<String> datas) {
        this.datas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the list are times, and the one just past the end is the add row. With
        // three times, positions 0 to 2 are times and 3 is the add row.
        return position < datas.size() ? TYPE_TIME : TYPE_ADD;
    }

    @Override
    public TimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The two row types use separate layouts, chosen by the type from getItemViewType.
        int layout = viewType == TYPE_TIME ? R.layout.item_time : R.layout.item_time_add;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TimeAdapter.ViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new time starts the dialog at 09:00.
                    new AddTimeDialog(context, "09:00", new AddTimeDialog.GetTimeListener() {
                        @Override
                        public void onGetTime(String starttime) {
                            // Appended at the end, so it shows just above the add row.
                            datas.add(starttime);
                            // A full refresh is needed because adding can make delete appear on
                            // existing rows. Going from one time to two, for example, reveals
                            // delete on the first.
                            notifyDataSetChanged();
                        }
                    }).show();
                }
            });
            return;
        }
        holder.textTime.setText(datas.get(position));
        holder.textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the time being edited.
                new AddTimeDialog(context, datas.get(position), new AddTimeDialog.GetTimeListener() {
                    @Override
                    public void onGetTime(String starttime) {
                        // Replaces the entry in place, so the order of the times is unchanged.
                        datas.set(position, starttime);
                        notifyDataSetChanged();
                    }
                }).show();
            }
        });
        // Hidden when only one time is left. INVISIBLE keeps its space, so the row layout does not
        // shift.
        holder.textDelete.setVisibility(datas.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        holder.textDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the removal, later entries move up one place; the full refresh below
                // rebinds every row to its new position.
                datas.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The times plus the add row, which is left out while there is no time.
     */
    @Override
    public int getItemCount() {
        // For example, no times give 0 rows, and two times give 3 rows, including the add row.
        return datas.size() == 0 ? 0 : datas.size() + 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textTime;
        public TextView textDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            textTime = (TextView) itemView.findViewById(R.id.textTime);
            // Only time rows use these two views; the add row's bind returns before touching them.
            textDelete = (TextView) itemView.findViewById(R.id.textDelete);
        }
    }
}
