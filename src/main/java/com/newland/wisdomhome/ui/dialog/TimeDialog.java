/*
 * Picks a start and end time of day in 24-hour pickers and returns them as zero-padded "HH:mm"
 * strings. The constructor seeds the fields and both pickers from datatime, falling back to 09:00
 * and 18:00 when it does not split into two parts. Each picker's listener keeps a string and an
 * HHmm integer in step. The confirm button refuses unless the end integer is greater than the
 * start. Otherwise it passes both strings to GetTimeListener and dismisses.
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
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

public class TimeDialog extends Dialog {
    TextView textToast;
    String starttime = "09:00";
    String endtime = "18:00";

    /**
     * HHmm integers matching the default strings: 09:00 is 900 and 18:00 is 1800.
     */
    int start = 900;
    int end = 1800;

    public TimeDialog(@NonNull Context context, String datatime,GetTimeListener getTimeListener) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_time);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TimePicker timeStart = findViewById(R.id.timeStart);
        TimePicker timeEnd = findViewById(R.id.timeEnd);
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.e("cxy",start + "/" + end);
                // Equal times are refused as well as an earlier end, so a range cannot cross
                // midnight. For example, 22:00 to 06:00 compares 600 against 2200 and is refused.
                if (end <= start) {
                    ToastUtils.toast(context,"结束时间不能大于开始时间！");
                    return;
                }
                getTimeListener.onGetTime(starttime, endtime);
                dismiss();
            }
        });
        timeStart.setIs24HourView(true);
        timeEnd.setIs24HourView(true);
        // datatime is expected as "HH:mm--HH:mm"
        String[] times = datatime.split("--");
        // Any other part count, such as a string with no "--", leaves the 09:00/18:00 defaults.
        // With two parts, each needs a colon and digits, or the parsing throws.
        if (times.length == 2) {
            starttime = times[0];
            endtime = times[1];
            // Removing the colon turns "09:30" into "0930", which parses to 930, the same scale
            // the listeners produce.
            start = Integer.parseInt(starttime.replace(":", ""));
            end = Integer.parseInt(endtime.replace(":", ""));
            String starthour = times[0].split(":")[0];
            String startminute = times[0].split(":")[1];
            String endhour = times[1].split(":")[0];
            String endminute = times[1].split(":")[1];
            timeStart.setCurrentHour(Integer.valueOf(starthour));
            timeStart.setCurrentMinute(Integer.valueOf(startminute));

            timeEnd.setCurrentHour(Integer.valueOf(endhour));
            timeEnd.setCurrentMinute(Integer.valueOf(endminute));
        } else {
            timeStart.setCurrentHour(9);
            timeStart.setCurrentMinute(0);

            timeEnd.setCurrentHour(18);
            timeEnd.setCurrentMinute(0);
        }

        timeStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                String mhour = hour + "";
                String mminute = minute + "";
                if (mhour.length() == 1) {
                    mhour = "0" + mhour;
                }
                if (mminute.length() == 1) {
                    mminute = "0" + mminute;
                }
                // Padding before joining keeps the HHmm scale: hour 9, minute 5 gives "0905",
                // which is 905 rather than 95.
                start = Integer.parseInt(mhour + mminute);
                starttime = mhour + ":" + mminute;
            }
        });
        timeEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                String mhour = hour + "";
                String mminute = minute + "";
                if (mhour.length() == 1) {
                    mhour = "0" + mhour;
                }
                if (mminute.length() == 1) {
                    mminute = "0" + mminute;
                }
                end = Integer.parseInt(mhour + mminute);
                endtime = mhour + ":" + mminute;

            }
        });
    }

    public interface GetTimeListener {
        public void onGetTime(String starttime, String endtime);
    }

}
