/*
 * Agreement screen that picks its title from the integer extra it was started with; the splash
 * consent links send 1 or 2.
 */
package com.lanroza.education.activity;

import android.widget.TextView;

import com.lanroza.education.BaseActivity;
import com.lanroza.education.R;

public class AboutActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initWidget() {
        // aggrement_type 1 is the user agreement, 2 the privacy policy.
        int type = getIntent().getIntExtra("aggrement_type", 0);
        TextView tvTitle = findViewById(R.id.tv_about_title);
        // Any other value, including the default 0 when the extra is absent, leaves the title from
        // the layout unchanged.
        if (type == 1) {
            tvTitle.setText("用户协议");
        } else if (type == 2) {
            tvTitle.setText("隐私政策");
        }
    }
}
