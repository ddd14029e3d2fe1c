/*
 * Shows the app's version name from DeviceUtils in two labels below the title that initTitle sets
 * up.
 */
package com.newland.wisdomhome.ui.activity;

import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.utils.DeviceUtils;

public class AboutActivity extends BaseActivity {
    TextView textVersion1, textVersion2;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        initTitle("关于我们");
        textVersion1 = findViewById(R.id.textVersion1);
        textVersion2 = findViewById(R.id.textVersion2);
    }

    @Override
    protected void initData() {
        // Both labels read the same version name, wrapped in different fixed text.
        textVersion1.setText("V" + DeviceUtils.VersionName() + "版");
        textVersion2.setText("AI家居V" + DeviceUtils.VersionName());
    }
}
