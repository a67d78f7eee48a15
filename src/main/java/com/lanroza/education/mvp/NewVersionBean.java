/*
 * Reply of the version check, filled by Gson; the dialog reads the name and notes, and the
 * download reads the link.
 */
package com.lanroza.education.mvp;

public class NewVersionBean {
    private int versionCode;
    private String versionName;
    private String content;
    private String link;

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }
}
