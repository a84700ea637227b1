/*
 * Parcels a notice by writing the whole object as one Gson JSON string and rebuilding it in
 * CREATOR; updateTime is a boxed Long and may be null.
 */
package com.melsanor.kan_dian.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** A notice's details, handed to the details screen as a Parcelable. */
public class NoticeInfo implements Parcelable {
    public String noticeId;
    public String title;
    public String content;
    public Long updateTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson leaves null fields out of the JSON, and they read back as null.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), NoticeInfo.class);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };
}
