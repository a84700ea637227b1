/*
 * Event carrying a type, a course id and a show flag, plus an optional CourseEnterBean that stays
 * null unless the four-argument constructor or setBean supplies it.
 */
package com.melsanor.kan_dian.evevt;

import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean;

public class LiveEvent {

    public boolean isShow;
    public int type;
    public int courseId;

    private CourseEnterBean bean;

    public CourseEnterBean getBean() {
        return bean;
    }

    public void setBean(CourseEnterBean bean) {
        this.bean = bean;
    }

    public LiveEvent() {
    }

    /**
     * Parameter order is type, courseId, then isShow, unlike the field order.
     */
    public LiveEvent(int type, int courseId,boolean isShow) {
        this.isShow = isShow;
        this.type = type;
        this.courseId = courseId;
    }

    public LiveEvent(int type, int courseId, boolean isShow, CourseEnterBean bean) {
        this.type = type;
        this.courseId = courseId;
        this.isShow = isShow;
        this.bean = bean;
    }
}
