/*
 * Login screen that gives the shared base activity nothing but its layout.
 */
package com.lanroza.education;

public class LoginActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_login;
    }
}
