package com.tencent.liteav.demo.play.item;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A subject row of the lesson selector, holding its lessons. Play status 1 is live, 3 replay,
 * 0 not started, any other still being generated.
 */
public class SelectorSubjectItem extends AbstractExpandableItem<SelectorLessonItem> implements MultiItemEntity {
    private final String subjectName;
    private final int playStatus;
    private final String courseId;

    public SelectorSubjectItem(String subjectName, int playStatus, String courseId) {
        this.subjectName = subjectName;
        this.playStatus = playStatus;
        this.courseId = courseId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public String getCourseId() {
        return courseId;
    }

    public boolean isEmpty() {
        return getSubItems() == null || getSubItems().isEmpty();
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
