/*
 * Shows a 24-hour time picker preloaded from an "HH:mm" string and returns the picked time as a
 * zero-padded "HH:mm" string. The picker's change listener rewrites starttime. The confirm button
 * reads starttime when clicked, passes it to GetTimeListener and dismisses. The close icon
 * dismisses without calling the listener.
 */
package com.newland.wisdomhome.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.newland.wisdomhome.R;

public class AddTimeDialog extends Dialog {
    TextView textToast;
    String starttime = "09:00";

    public AddTimeDialog(@NonNull Context context, String mstart,GetTimeListener getTimeListener) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_addtime);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TimePicker timeStart = findViewById(R.id.timeStart);
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTimeListener.onGetTime(starttime);
                dismiss();
            }
        });
        // Replaces the "09:00" default before the picker is set, so confirming without touching
        // the picker returns mstart unchanged. mstart needs a colon with digits on both sides, or
        // the parsing below throws.
        starttime = mstart;
        timeStart.setIs24HourView(true);
        timeStart.setCurrentHour(Integer.parseInt(starttime.split(":")[0]));
        timeStart.setCurrentMinute(Integer.parseInt(starttime.split(":")[1]));
        timeStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                // Pads single digits so both parts have two digits, e.g. hour 7, minute 5 becomes
                // "07:05".
                String mhour = hour + "";
                String mminute = minute + "";
                if (mhour.length() == 1) {
                    mhour = "0" + mhour;
                }
                if (mminute.length() == 1) {
                    mminute = "0" + mminute;
                }
                starttime = mhour + ":" + mminute;
            }
        });
    }

    public interface GetTimeListener {
        public void onGetTime(String starttime);
    }
}
