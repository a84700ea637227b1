/*
 * Request object holding only the course id, with no getters.
 */
package com.melsanor.melsanor_live_sdk.offline.entity;

/**
 * 用课程 id 取离线数据。
 */
public class OfflineFullMessageReq {
    private String courseId;

    public OfflineFullMessageReq(String courseId) {
        this.courseId = courseId;
    }
}
