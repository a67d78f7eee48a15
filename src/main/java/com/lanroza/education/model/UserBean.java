/*
 * Login identity holding a user id, a token and a log id; only the token is read back, by
 * ToolsUtil.
 */
package com.lanroza.education.model;

public class UserBean {
    private String userid;
    private String token;
    private String logId;

    public UserBean(String userid, String token, String logId) {
        this.userid = userid;
        this.token = token;
        this.logId = logId;
    }

    public String getToken() {
        return token;
    }
}
