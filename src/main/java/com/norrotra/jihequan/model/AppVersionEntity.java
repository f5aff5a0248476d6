package com.norrotra.jihequan.model;

/**
 * Latest app version (data.Version of version/fetch), as the settings screen's version check reads it.
 */
public class AppVersionEntity {

    private int versionCode;
    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
