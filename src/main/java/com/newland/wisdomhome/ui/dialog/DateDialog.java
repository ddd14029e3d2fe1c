/*
 * Picks a start and end date for HisAlarmActivity and returns them as "yyyy-MM-dd" strings. The
 * constructor copies the activity's start/end integers and STARTTIME/ENDTIME strings. Each
 * DatePicker listener then updates one string plus a yyyyMMdd integer used for ordering. The
 * confirm button compares those integers and refuses when the end is earlier. Otherwise it passes
 * both strings to GetTimeListener and dismisses. Until a picker changes, the copied activity
 * values are what get compared and returned.
 */
package com.newland.wisdomhome.ui.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.ui.activity.HisAlarmActivity;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

public class DateDialog extends Dialog {
    TextView textToast;
    String starttime = "";
    String endtime = "";
    int start = 0;
    int end = 0;

    /**
     * Last picked start date, with a 1-based month, written only by the start picker's listener.
     */
    public int lastyyyy = 0;
    public int lastMM = 0;
    public int lastdd = 0;

    /**
     * Last picked end date, with a 1-based month, written only by the end picker's listener.
     */
    public int yyyy = 0;
    public int MM = 0;
    public int dd = 0;

    public DateDialog(@NonNull HisAlarmActivity context, GetTimeListener getTimeListener) {
        super(context, R.style.custom_dialog);

        start = context.start;
        end = context.end;

        starttime = context.STARTTIME;
        endtime = context.ENDTIME;

        LogUtil.e("cxyyy", start + "/" + end);
        setContentView(R.layout.dialog_date);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DatePicker dateStart = findViewById(R.id.dateStart);
        DatePicker dateEnd = findViewById(R.id.dateEnd);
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
                // Equal dates pass; only an end earlier than the start is refused.
                if (end < start) {
                    ToastUtils.toast(context,"结束日期不能大于开始日期！");
                    return;
                }
                getTimeListener.onGetTime(starttime, endtime);
                dismiss();
            }
        });

        // DatePicker months are zero-based, so the activity's 1-based month is lowered by one here
        // and raised by one in the listener.
        dateStart.init(context.lastyyyy, context.lastMM - 1, context.lastdd, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year1, int monthOfYear1, int dayOfMonth1) {
                lastyyyy = year1;
                lastMM = monthOfYear1+1;
                lastdd = dayOfMonth1;

                String myyyy = "" + lastyyyy;
                String mMM = "" + lastMM;
                String mdd = "" + lastdd;
                if (mMM.length() == 1) {
                    mMM = "0" + mMM;
                }
                if (mdd.length() == 1) {
                    mdd = "0" + mdd;
                }

                // Joining the zero-padded parts gives a yyyyMMdd integer whose numeric order
                // matches date order. For example, month index 2 and day 7 become "03" and "07" in
                // the middle of the number.
                start = Integer.parseInt(myyyy + mMM + mdd);



                starttime = myyyy + "-" + mMM + "-" + mdd;
            }
        });

        dateEnd.init(context.yyyy, context.MM - 1, context.dd, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year2, int monthOfYear2, int dayOfMonth2) {
                yyyy = year2;
                MM = monthOfYear2+1;
                dd = dayOfMonth2;

                String myyyy = "" + yyyy;
                String mMM = "" + MM;
                String mdd = "" + dd;
                if (mMM.length() == 1) {
                    mMM = "0" + mMM;
                }
                if (mdd.length() == 1) {
                    mdd = "0" + mdd;
                }

                end = Integer.parseInt(myyyy + mMM + mdd);



                endtime = myyyy + "-" + mMM + "-" + mdd;
            }
        });
    }

    public interface GetTimeListener {
        public void onGetTime(String starttime, String endtime);
    }

}
