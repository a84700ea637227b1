/*
 * Reports for each page whether courseware loaded; both callbacks take the same three int values.
 */
package com.melsanor.melsanor_live_sdk.listener;

/**
 * 课件页加载结果（课件 id、页 id、页类型）。
 */
public interface CoursewareListener {
    void onCoursewareLoadFailed(int pageNum, int pageIndex, int pageCount);

    void onCoursewareLoadSuccess(int pageNum, int pageIndex, int pageCount);
}
