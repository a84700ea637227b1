/*
 * Builds one report record that Gson writes out under the @SerializedName keys, describing a load
 * event with the device and network state at creation. Field initializers read the current
 * StreamReporter static values before the constructor body runs, so a record keeps the values
 * present when it was created. The constructor fills the event data and the device and network
 * details; net_speed stays 0 unless setNet_speed is called.
 */
package com.melsanor.melsanor_live_sdk.report.entity;

import com.google.gson.annotations.SerializedName;
import com.melsanor.melsanor_live_sdk.streamreport.StreamReporter;
import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.DeviceUtils;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.NetworkUtils;

/**
 * 描述：上报实体类
 */
public class RecordEntity {

    /**
     * Always starts as 1; no method in this class changes it.
     */
    @SerializedName("appType")
    private int      appType   = 1;
    /**
     * StreamReporter.userId joined to a fixed suffix by " | ".
     */
    @SerializedName("appVersion")
    private          String appVersion = StreamReporter.userId + " | " + "1.0.0";
    /**
     * This field and the three below copy StreamReporter statics as they stand when the record is
     * created.
     */
    @SerializedName("rid")
    private          long   rid        = StreamReporter.sessionStart;
    @SerializedName("uid")
    private          String uid        = StreamReporter.sessionKey;
    @SerializedName("courseId")
    private          int    courseId   = StreamReporter.frameWidth;
    @SerializedName("pageId")
    private          int    pageId     = StreamReporter.frameHeight;
    @SerializedName("msgType")
    private          int    msgType;
    @SerializedName("uri")
    private          String uri;
    @SerializedName("uri_ip")
    private          String uri_ip;
    @SerializedName("loadTime")
    private          long   loadTime;
    @SerializedName("failMsg")
    private          String failMsg;
    @SerializedName("biz")
    private          int    biz;
    @SerializedName("load_speed")
    private          int    load_speed;
    @SerializedName("net_speed")
    private          int    net_speed;
    @SerializedName("net_env")
    private          int    net_env;
    @SerializedName("devc_type")
    private String devc_type;
    @SerializedName("os_env")
    private String os_env;
    @SerializedName("ISP")
    private String ISP;

    public RecordEntity(int msgType, String uri, long loadTime, String failMsg, int biz, int load_speed) {
        this.msgType = msgType;
        this.uri = uri;
        // Derived from uri by CommonUtils2.getUrlIp rather than passed in.
        this.uri_ip = CommonUtils2.getUrlIp(uri);
        this.loadTime = loadTime;
        this.failMsg = failMsg;
        this.biz = biz;
        this.load_speed = load_speed;
        this.net_env = getNetworkType();
        // Joins manufacturer and model with a single space.
        this.devc_type = DeviceUtils.getManufacturer() + ' ' + DeviceUtils.getModel();
        this.os_env = "Android " + DeviceUtils.getSDKVersionName();
        this.ISP = NetworkUtils.getNetworkOperatorName();
    }

    /**
     * 4G maps to 1, Wi-Fi to 2, 3G to 3, and any other type to 0.
     */
    private int getNetworkType() {
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
        if (type == NetworkUtils.NetworkType.NETWORK_4G) {
            return 1;
        } else if (type == NetworkUtils.NetworkType.NETWORK_WIFI) {
            return 2;
        } else if (type == NetworkUtils.NetworkType.NETWORK_3G) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * The only way to fill net_speed, since the constructor leaves it at 0.
     */
    public void setNet_speed(int net_speed) {
        this.net_speed = net_speed;
    }
}
