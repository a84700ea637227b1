/*
 * Plain event bean: private fields with one getter and one setter each, ints for shuidiId and
 * leaveRoom and strings for the rest.
 */
package com.melsanor.kan_dian.evevt;

/**
 * Posted when a player closes; MainActivity uploads it as the course log. The student id is also
 * written straight to the field sTUID.
 */
public class ExitCursorLogEvent {
    private int shuidiId;
    private String courseId;
    /**
     * Kept as a String, so no time unit or format is enforced here.
     */
    private String currentTime;
    /**
     * A String, not a boolean, so any text can be set.
     */
    private String isLive;
    private String type;
    private int leaveRoom;
    /**
     * Public, unlike the other fields, so direct writes and setSTUID reach the same value;
     * getSTUID returns null until one of them runs.
     */
    public String sTUID;

    public int getShuidiId() {
        return shuidiId;
    }

    public void setShuidiId(int shuidiId) {
        this.shuidiId = shuidiId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLeaveRoom() {
        return leaveRoom;
    }

    public void setLeaveRoom(int leaveRoom) {
        this.leaveRoom = leaveRoom;
    }

    public String getSTUID() {
        return sTUID;
    }

    public void setSTUID(String sTUID) {
        this.sTUID = sTUID;
    }
}
