/*
 * Carries one course's entry data as public fields with plain getters, and nested classes hold the
 * URL variants, live room login data, chat history lines and the rating. Parceling goes through
 * Gson. writeToParcel writes the whole object as one JSON string, and CREATOR parses that string
 * back into a new instance. Because of this, the nested classes travel without being Parcelable
 * themselves, and a new public field is carried without touching the parcel code.
 */
package com.melsanor.kan_dian.ui.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * A course as entered for playing: ids, status, play sources (own SDK, vendor SDK, plain URLs, H5),
 * chat history, rating and in-class quiz settings, Tencent IM room. Handed to the players as a
 * Parcelable.
 */
public class CourseEnterBean implements Parcelable {
    public int shuidiId;
    public String courseId;
    public String title;
    public int courseType;
    public int courseStatus;
    public int status;
    public int sourceType;
    public String videoSource;
    public int roundId;
    public int termId;
    public int activityId;
    public int depositId;
    public String activityUrl;
    public String moduleName;
    public String campName;
    public String poster;
    public String startTime;
    public String eliveUrl;
    public int lassProgress;
    public List<UrlBean> url;
    public UrlBean liveChannel;
    public LiveDataBean liveData;
    public List<MessageListBean> messageList;
    public int isEvaluate;
    public int evaluateTime;
    public long evaluateLeftTime;
    public Evaluate evaluate;
    public List<EvaluateTagsBean> evaluateTags;
    public String h5JumpUrl;
    public int classexamId;
    public int classexamShowType;
    public int classexamTime;
    public int classexamReplayShow;
    public String tfToken;
    public int tfCourseId;
    public String imAccount;
    public String imNickname;
    public String imAvatar;
    public String imRoomId;
    public String sig;
    public String sdkAppId;

    /**
     * Getters only return the public fields and nothing is checked or defaulted, so callers see
     * null or 0 for anything the JSON lacked.
     */
    public int getShuidiId() {
        return shuidiId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public int getCourseType() {
        return courseType;
    }

    public int getCourseStatus() {
        return courseStatus;
    }

    public int getStatus() {
        return status;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public int getRoundId() {
        return roundId;
    }

    public int getTermId() {
        return termId;
    }

    public int getActivityId() {
        return activityId;
    }

    public int getDepositId() {
        return depositId;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getCampName() {
        return campName;
    }

    public String getPoster() {
        return poster;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEliveUrl() {
        return eliveUrl;
    }

    public int getLassProgress() {
        return lassProgress;
    }

    public List<UrlBean> getUrl() {
        return url;
    }

    public UrlBean getLiveChannel() {
        return liveChannel;
    }

    public LiveDataBean getLiveData() {
        return liveData;
    }

    public List<MessageListBean> getMessageList() {
        return messageList;
    }

    public int getIsEvaluate() {
        return isEvaluate;
    }

    public int getEvaluateTime() {
        return evaluateTime;
    }

    public long getEvaluateLeftTime() {
        return evaluateLeftTime;
    }

    public Evaluate getEvaluate() {
        return evaluate;
    }

    public List<EvaluateTagsBean> getEvaluateTags() {
        return evaluateTags;
    }

    public String getH5JumpUrl() {
        return h5JumpUrl;
    }

    public int getClassexamId() {
        return classexamId;
    }

    public int getClassexamShowType() {
        return classexamShowType;
    }

    public int getClassexamTime() {
        return classexamTime;
    }

    public int getClassexamReplayShow() {
        return classexamReplayShow;
    }

    public String getTfToken() {
        return tfToken;
    }

    public int getTfCourseId() {
        return tfCourseId;
    }

    public String getImAccount() {
        return imAccount;
    }

    public String getImNickname() {
        return imNickname;
    }

    public String getImAvatar() {
        return imAvatar;
    }

    public String getImRoomId() {
        return imRoomId;
    }

    public String getSig() {
        return sig;
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    @Override
    public int describeContents() {
        // Only a string is written and no file descriptors, so there are no special contents to
        // report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds exactly one string per object, and Gson includes nested beans and
        // lists. Gson leaves static fields such as CREATOR out by default, and it also drops null
        // fields from the JSON.
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * The platform looks up this static field by the name CREATOR to rebuild instances from a
     * parcel.
     */
    public static final Creator<CourseEnterBean> CREATOR = new Creator<CourseEnterBean>() {
        @Override
        public CourseEnterBean createFromParcel(Parcel in) {
            // Reads back the single string written by writeToParcel. Fields absent from the JSON,
            // such as nulls that were dropped, come back as null, 0 or false.
            return new Gson().fromJson(in.readString(), CourseEnterBean.class);
        }

        @Override
        public CourseEnterBean[] newArray(int size) {
            // Array for parcel array reads; every slot starts null.
            return new CourseEnterBean[size];
        }
    };

    /**
     * One source under four named variants. Any of them may be null when the JSON leaves it out,
     * so callers pick whichever is set.
     */
    public static class UrlBean {
        public String original;
        public String hd;
        public String sd;
        public String smooth;

        public String getOriginal() {
            return original;
        }

        public String getHd() {
            return hd;
        }

        public String getSd() {
            return sd;
        }

        public String getSmooth() {
            return smooth;
        }
    }

    /**
     * Read through its public fields only, since it has no getters; roomId is a long while
     * partnerId and ts are ints.
     */
    public static class LiveDataBean {
        public String sign;
        public int partnerId;
        public long roomId;
        public String userId;
        public String userName;
        public int userRole;
        public String userAvatar;
        public int ts;
    }

    public static class MessageListBean {
        public String name;
        public String avatar;
        public String content;
        public int role;
        public int videoTime;
        public String createdTime;
        public boolean isAdd;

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

        public int getVideoTime() {
            return videoTime;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public boolean getIsAdd() {
            return isAdd;
        }
    }

    /**
     * The user's own rating as given, separate from evaluateTags, which lists the labels on offer.
     */
    public static class Evaluate {
        public int star;
        public List<String> tags;
        public String comment;

        public int getStar() {
            return star;
        }

        public List<String> getTags() {
            return tags;
        }

        public String getComment() {
            return comment;
        }
    }

    /**
     * star is a String here, unlike the int star in Evaluate, so the two cannot be compared
     * without a conversion.
     */
    public static class EvaluateTagsBean {
        public String star;
        public List<String> labels;
    }
}
