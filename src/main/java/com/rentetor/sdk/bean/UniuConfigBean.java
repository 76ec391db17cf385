package com.rentetor.sdk.bean;

/**
 * App id and key from the manifest meta-data, and the channel id passed with each payment.
 */
public class UniuConfigBean {
    private String appId;
    private String appKey;
    /**
     * The accessors are getmPid and setmPid, following the field name. The value is 0 until set.
     */
    private int mPid;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getmPid() {
        return mPid;
    }

    public void setmPid(int mPid) {
        this.mPid = mPid;
    }
}
