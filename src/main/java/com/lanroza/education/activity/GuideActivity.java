/*
 * Guide screen whose end handler records that the guide was seen and moves on to login.
 */
package com.lanroza.education.activity;

import android.content.Intent;
import android.view.View;

import com.lanroza.education.BaseActivity;
import com.lanroza.education.LoginActivity;
import com.lanroza.education.R;
import com.lanroza.education.utils.Utility;

public class GuideActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_guide;
    }

    /**
     * 引导结束：记住已看过引导，进入登录页
     */
    public void finishGuide(View v) {
        // The flag is written before leaving so the next splash routes past the guide; finish
        // removes the guide from the back stack.
        Utility.setIsGuide(this, true);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
