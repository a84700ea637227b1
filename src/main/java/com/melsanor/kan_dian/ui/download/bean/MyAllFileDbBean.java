/*
 * Holds one stored replay row as private fields with a getter and a setter each, built either
 * empty or through the all-field constructor. To pass between screens it is parcelled as a single
 * Gson JSON string and rebuilt from that string in CREATOR, so the parcel format follows the
 * fields with no extra code. The only state beyond the stored fields is the transient checked
 * flag.
 */
package com.melsanor.kan_dian.ui.download.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A downloaded (or downloading) replay, one row of MY_ALL_FILE_DB_BEAN (see MyAllFileDbBeanDao):
 * the course it belongs to, the SDK login data to play it offline, and the download state. checked
 * is the list's selection, not stored.
 */
public class MyAllFileDbBean implements Parcelable {
    /**
     * Boxed, so it can be null, e.g. on an object built with the empty constructor; getId then
     * returns null, and unboxing that into a long would throw.
     */
    private Long id;
    /**
     * subjectId is a String while courseId below is a primitive long: an unset subject id reads as
     * null, an unset course id as 0.
     */
    private String subjectId;
    private String subjectName;
    private long courseId;
    private String courseName;
    private String date;
    private String filePath;
    private int depositId;
    private int courseType;
    private int shuidiId;
    /**
     * Boxed like id, so it too may be null.
     */
    private Long keyId;
    private String loginUserId;
    /**
     * downloadPosition, finishData and playPosition are longs that all start at 0; their units are
     * not fixed in this class.
     */
    private long downloadPosition;
    private long finishData;
    private long playPosition;
    private String fileName;
    private String fileUrl;
    private int sid;
    private String userId;
    private int roundId;
    private int partnerId;
    private int userRole;
    /**
     * An int with no constants defined here; it is 0 in a newly built object.
     */
    private int downloadState;
    private long totalSize;
    private String userAvatar;
    private int ts;
    private String videoSource;
    private String sign;
    private String moduleName;
    private int activityId;
    private String tfToken;
    private int tfCourseId;
    private int sourceType;
    /**
     * transient keeps it out of Gson's JSON, so writeToParcel drops it and a bean rebuilt by
     * CREATOR always has checked false.
     */
    private transient boolean checked;

    /**
     * Gson's fromJson in CREATOR creates the object through this no-argument constructor before
     * filling fields from the JSON, so any field missing from the JSON keeps its Java default.
     */
    public MyAllFileDbBean() {
    }

    /**
     * Takes every field except checked, in declaration order, as 33 positional arguments.
     * Same-typed neighbours such as downloadPosition, finishData and playPosition can be swapped
     * by a caller without any compile error.
     */
    public MyAllFileDbBean(Long id, String subjectId, String subjectName, long courseId, String courseName, String date,
            String filePath, int depositId, int courseType, int shuidiId, Long keyId, String loginUserId,
            long downloadPosition, long finishData, long playPosition, String fileName, String fileUrl,
            int sid, String userId, int roundId, int partnerId, int userRole, int downloadState,
            long totalSize, String userAvatar, int ts, String videoSource, String sign, String moduleName,
            int activityId, String tfToken, int tfCourseId, int sourceType) {
        // Each argument goes straight into its field with no checks, so nulls and zeros are stored
        // as given.
        this.id = id;
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.courseId = courseId;
        this.courseName = courseName;
        this.date = date;
        this.filePath = filePath;
        this.depositId = depositId;
        this.courseType = courseType;
        this.shuidiId = shuidiId;
        this.keyId = keyId;
        this.loginUserId = loginUserId;
        this.downloadPosition = downloadPosition;
        this.finishData = finishData;
        this.playPosition = playPosition;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.sid = sid;
        this.userId = userId;
        this.roundId = roundId;
        this.partnerId = partnerId;
        this.userRole = userRole;
        this.downloadState = downloadState;
        this.totalSize = totalSize;
        this.userAvatar = userAvatar;
        this.ts = ts;
        this.videoSource = videoSource;
        this.sign = sign;
        this.moduleName = moduleName;
        this.activityId = activityId;
        this.tfToken = tfToken;
        this.tfCourseId = tfCourseId;
        this.sourceType = sourceType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDepositId() {
        return depositId;
    }

    public void setDepositId(int depositId) {
        this.depositId = depositId;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public int getShuidiId() {
        return shuidiId;
    }

    public void setShuidiId(int shuidiId) {
        this.shuidiId = shuidiId;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public long getDownloadPosition() {
        return downloadPosition;
    }

    public void setDownloadPosition(long downloadPosition) {
        this.downloadPosition = downloadPosition;
    }

    public long getFinishData() {
        return finishData;
    }

    public void setFinishData(long finishData) {
        this.finishData = finishData;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRoundId() {
        return roundId;
    }

    public void setRoundId(int roundId) {
        this.roundId = roundId;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getTs() {
        return ts;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getTfToken() {
        return tfToken;
    }

    public void setTfToken(String tfToken) {
        this.tfToken = tfToken;
    }

    public int getTfCourseId() {
        return tfCourseId;
    }

    public void setTfCourseId(int tfCourseId) {
        this.tfCourseId = tfCourseId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Changes only this object; a copy made through the parcel does not see the change.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one string holding every non-transient field; Gson leaves null fields, such as an
        // unset fileUrl, out of the JSON.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<MyAllFileDbBean> CREATOR = new Creator<MyAllFileDbBean>() {
        @Override
        public MyAllFileDbBean createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote; fields absent from the JSON,
            // such as ones that were null, stay at the defaults the empty constructor leaves.
            return new Gson().fromJson(in.readString(), MyAllFileDbBean.class);
        }

        @Override
        public MyAllFileDbBean[] newArray(int size) {
            // Returns an array of nulls of the given length, as Parcelable.Creator expects.
            return new MyAllFileDbBean[size];
        }
    };
}
