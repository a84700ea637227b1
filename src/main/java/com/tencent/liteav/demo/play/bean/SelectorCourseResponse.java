/*
 * Nests the lesson file type two levels deep. FileListBean exposes a title and a length held as a
 * string, with getters only and no setter or constructor that assigns them.
 */
package com.tencent.liteav.demo.play.bean;

/**
 * The lesson list of a course.
 */
public class SelectorCourseResponse {

    public static class ListBean {

        public static class FileListBean {
            private String title;
            private String time_long;

            public String getTitle() {
                return title;
            }

            public String getTime_long() {
                return time_long;
            }
        }
    }
}
