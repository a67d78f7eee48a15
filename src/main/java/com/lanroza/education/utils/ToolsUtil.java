/*
 * Process-wide holder for the current user in memory; getMembertoken returns null when no user is
 * set and when the user's token is null.
 */
package com.lanroza.education.utils;

import com.lanroza.education.model.UserBean;

/**
 * 当前登录用户（内存中）
 */
public class ToolsUtil {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ToolsUtil instance = new ToolsUtil();
    private UserBean userBean;

    public static ToolsUtil getInstance() {
        return instance;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public String getMembertoken() {
        return userBean == null ? null : userBean.getToken();
    }
}
