/*
 * Shows a full-width confirm dialog for a message. The logout flag, fixed when the dialog is
 * built, decides whether confirming also leaves the current activity for the login screen.
 */
package com.newland.wisdomhome.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.ui.activity.LoginActivity;

/**
 * Asks the user to confirm a message. With logout true, confirming ends the session: it opens the
 * login screen and finishes the activity, whose onDestroy stops the service and clears the session
 * data. With logout false, confirming only closes the dialog. Cancel always only closes it.
 */
public class ToastDialog extends Dialog {
    TextView textToast;

    /**
     * Takes an Activity rather than a Context because confirming may need to start another
     * activity and finish this one.
     */
    public ToastDialog(@NonNull final Activity activity, String message, final boolean logout) {
        super(activity, R.style.custom_dialog);
        setContentView(R.layout.dialog_toast);
        // Sets the window to full width and content height; this comes after setContentView so the
        // layout is already attached.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textToast = findViewById(R.id.textToast);
        textToast.setText(message);
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first, so the window is gone before the activity finishes.
                dismiss();
                if (logout) {
                    // The login screen is started before finish, so the user moves straight to it
                    // instead of returning to an earlier screen.
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                }
            }
        });
    }
}
