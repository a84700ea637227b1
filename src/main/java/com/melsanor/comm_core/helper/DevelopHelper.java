package com.melsanor.comm_core.helper;

/**
 * Where the hosts live. The system property kandian.api.base (read once) sets the API base URL,
 * e.g. http://127.0.0.1:8800/ for the local stand-in server; the H5 and exam pages hang off it.
 */
public class DevelopHelper {
    private static String apiBaseUrl;

    public static synchronized String getApiBaseUrl() {
        if (apiBaseUrl == null) {
            String base = System.getProperty("kandian.api.base", "http://127.0.0.1:8800/");
            apiBaseUrl = base.endsWith("/") ? base : base + "/";
        }
        return apiBaseUrl;
    }

    public static String getH5BaseUrl() {
        return getApiBaseUrl() + "h5/";
    }

    public static String getExamBaseUrl() {
        return getH5BaseUrl() + "exam.html?";
    }
}
