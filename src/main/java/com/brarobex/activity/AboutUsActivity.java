/*
 * Shows the about screen: the nav bar's back button leaves it, and the version label is "版本 "
 * followed by the name Util.getVersionName returns.
 */
package com.brarobex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarobex.R;
import com.brarobex.util.Util;
import com.brarobex.view.FastClickListener;

// 关于我们
public class AboutUsActivity extends BaseActivity {

    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            // Only a click whose view id is nav_left_bt acts; any other id falls through the
            // switch and does nothing.
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_about_us);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.about_version)).setText("版本 " + Util.getVersionName(this));
    }
}
