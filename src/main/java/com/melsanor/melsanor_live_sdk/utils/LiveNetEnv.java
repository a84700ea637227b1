/*
 * Builds the base URLs for the live, gate, report, video, IM and static endpoints from static
 * state that every caller shares. Each getter first checks the melsanor.live.server property, then
 * the current Env: DEBUG and QA use fixed development or test hosts, and RELEASE uses the mutable
 * host fields that setHosts can replace. Getters read the fields on every call, so setEnv or
 * setHosts affects only URLs fetched afterwards, and host overrides show up only under RELEASE.
 */
package com.melsanor.melsanor_live_sdk.utils;

import com.melsanor.melsanor_live_sdk.utils.blankjUtils.StringUtils;

/**
 * Net environment utils class
 */

public class LiveNetEnv {

    /*
     * for debug
     * */
    private static final String devLiveHost = "dev-live.devcourse.example";
    private static final String devVideoHost = "dev-video.devcourse.example";

    /*
    * for qa
    * */
    private static final String testLiveHost = "test-live.eduhost.example";
    private static final String testVideoHost = "test-video.eduhost.example";
    private static final String testLiveImHost = "test-liveim.eduhost.example";
    private static final String wssScheme = "wss:";

    private static final String staticUrl = "http://static.eduhost.example";

    /**
     * Setting (system property, read once): host:port of a local stand-in of the live servers. When set, every URL
     * below goes there over plain http/ws, whatever env or hosts are set.
     */
    private static final String localServer = System.getProperty("melsanor.live.server");

    public static void setEnv(Env env){
        LiveNetEnv.env = env;
    }


    /**
     * Defaults to RELEASE. If setEnv is given null, no DEBUG or QA test matches, so every getter
     * falls through to its release branch.
     */
    private static Env env = Env.RELEASE;

    private static String liveHost = "live.eduhost.example";
    private static String videoHost = "video.eduhost.example";
    private static String reportHost = "caton-report-live.eduhost.example";
    private static String liveImHost = "liveim.eduhost.example";



    public static String getImHttpUrl() {
        if (localServer != null) return "http://" + localServer;
        // IM has no separate development host: DEBUG and QA both use the test IM host, over https
        // rather than http.
        if (env == Env.DEBUG || env == Env.QA) {
            return "https://" +testLiveImHost;
        } else {
            return "https://" + liveImHost;
        }
    }


    public static String getImWsUrl(){
        if (localServer != null) return "ws://" + localServer;
        if (env == Env.DEBUG || env == Env.QA) {
            return wssScheme + "//" +testLiveImHost;
        } else {
            return wssScheme + "//" + liveImHost;
        }
    }


    public static String getLiveHttpUrl() {
        if (localServer != null) return "http://" + localServer;
        if (env == Env.DEBUG) {
            return "http://" + devLiveHost;
        } else if (env == Env.QA) {
            return "http://" + testLiveHost;
        }else{
            return "https://" + liveHost;
        }
    }


    public static String getLiveWsGateUrl() {
        if (localServer != null) return "ws://" + localServer + "/gate";
        String domain;
        if (env == Env.DEBUG) {
            domain = devLiveHost;
        } else if (env == Env.QA) {
            domain = testLiveHost;
        } else {
            domain = liveHost;
        }
        return wssScheme + "//" + domain + "/gate";
    }

    public static String getReportHttpUrl() {
        if (localServer != null) return "http://" + localServer;
        // DEBUG and QA send reports to the live dev or test host; only RELEASE uses the separate
        // reportHost.
        if (env == Env.DEBUG) {
            return "http://" + devLiveHost;
        } else if (env == Env.QA) {
            return "http://" + testLiveHost;
        }else{
            return "https://" + reportHost;
        }
    }

    public static String getVideoHttpUrl() {
        if (localServer != null) return "http://" + localServer;
        if (env == Env.DEBUG) {
            return "http://" + devVideoHost;
        } else if (env == Env.QA) {
            return "http://" + testVideoHost;
        }else{
            return "https://" + videoHost;
        }
    }

    //修改域名
    public static void setHosts(String host, String videoHost, String ds) {
        // A blank or whitespace-only argument leaves that host unchanged. One non-blank host value
        // replaces both liveHost and reportHost.
        if(!StringUtils.isTrimEmpty(host)){
            LiveNetEnv.liveHost = host;
            LiveNetEnv.reportHost = host;
        }
        if(!StringUtils.isTrimEmpty(videoHost)){
            LiveNetEnv.videoHost = videoHost;
        }

        if(!StringUtils.isTrimEmpty(ds)){
            LiveNetEnv.liveImHost = ds;
        }
    }

    public enum Env {
        DEBUG,
        QA,
        RELEASE
    }

    static String getStaticUrl(){
        if (localServer != null) return "http://" + localServer;
        return staticUrl;
    }

    public static String getWssScheme(){
        // Matches the plain scheme used by the URL getters when the property is set, so URLs built
        // as scheme + "//" + host also use ws.
        if (localServer != null) return "ws:";
        return wssScheme;
    }
}
