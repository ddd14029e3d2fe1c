/*
 * Shows a full-width dialog with one alarm message, where either the close icon or the confirm
 * button dismisses it and nothing else happens.
 */
package com.newland.wisdomhome.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.newland.wisdomhome.R;

/**
 * Shows one alarm's text; the confirm button or the close icon dismisses it.
 */
public class AlarmDialog extends Dialog {
    TextView textToast;

    public AlarmDialog(@NonNull Context context, String message) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_alarm);
        // Called after setContentView so the window spans the screen width while its height fits
        // the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textToast = findViewById(R.id.textToast);
        textToast.setText(message);
        // Both controls only dismiss, so the two ways out behave the same.
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
