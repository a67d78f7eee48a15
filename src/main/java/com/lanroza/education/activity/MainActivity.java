/*
 * Main screen that checks the in-memory login token as soon as its widgets are set up.
 */
package com.lanroza.education.activity;

import com.lanroza.education.BaseActivity;
import com.lanroza.education.R;

public class MainActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initWidget() {
        checkToken();
    }
}
