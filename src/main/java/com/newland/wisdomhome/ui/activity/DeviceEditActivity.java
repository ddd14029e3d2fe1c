/*
 * Edits one text value. The label passed as "title" is shown with the "value" extra in an editable
 * field, and the clear icon empties that field. The confirm button returns the field's text to the
 * caller under "data" with result code 101, then finishes.
 */
package com.newland.wisdomhome.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.utils.LogUtil;

public class DeviceEditActivity extends BaseActivity {

    TextView text;
    EditText edit;
    ImageView imgDelete;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_device_edit;
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("title");
        initTitle(title);
        text = (TextView) findViewById(R.id.text);
        edit = (EditText) findViewById(R.id.edit);
        imgDelete = (ImageView) findViewById(R.id.imgDelete);
        switch (title) {
            case "设备标识":
                break;
            case "设备名称":
                break;
        }
        text.setText(title);
        // The field starts with the caller's value; a missing extra gives null, which the TextView
        // shows as empty text.
        edit.setText(getIntent().getStringExtra("value"));

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit.setText("");
            }
        });

        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.e("edit","ed"+edit.getText().toString());
                // The result code is 101 rather than RESULT_OK, so the caller must check for 101.
                // An emptied field returns an empty string.
                setResult(101, new Intent().putExtra("data", edit.getText().toString()));
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }
}
