/*
 * Pairs one lesson with its course id as an entry in a list that mixes row types.
 */
package com.tencent.liteav.demo.play.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tencent.liteav.demo.play.bean.SelectorCourseResponse;

/**
 * A lesson row under a subject in the lesson selector.
 */
public class SelectorLessonItem implements MultiItemEntity {
    private final SelectorCourseResponse.ListBean.FileListBean data;
    private final String courseId;

    public SelectorLessonItem(SelectorCourseResponse.ListBean.FileListBean data, String courseId) {
        this.data = data;
        this.courseId = courseId;
    }

    public SelectorCourseResponse.ListBean.FileListBean getData() {
        return data;
    }

    public String getCourseId() {
        return courseId;
    }

    @Override
    public int getItemType() {
        // Type 1 sets lessons apart from SelectorSubjectItem rows, which report 0, so the adapter
        // can choose a layout for each row.
        return 1;
    }
}
