package com.tencent.liteav.demo.play.bean;

/**
 * The course-enter answer; its comments fill the live-class chat list.
 */
public class CourseEnterResponse {

    /**
     * One chat comment. Role 1 is a teacher, 2 this user, 3 any other; time is in seconds.
     */
    public static class CommentBean {
        private String name;
        private String avatar;
        private String content;
        private int role;
        private long time;

        public CommentBean(String name, String avatar, String content) {
            this.name = name;
            this.avatar = avatar;
            this.content = content;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
