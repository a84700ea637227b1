/*
 * Popup data passed between Android components, built from fields, from JSON via Gson, or from a
 * Parcel. The Parcel constructor, writeToParcel and readFromParcel use one field order, which must
 * stay aligned. Adding a field means inserting it at the same position in all three.
 */
package com.zalrerex.sdk.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class PopupItem implements Parcelable {

    public String uuid;
    public String img;
    public String img1;
    public String url;
    public int duration;
    public String pushTime;
    public int saveButton;
    public int type;

    /**
     * pushTime and type keep their defaults here, null and 0.
     */
    public PopupItem(String uuid, String img, String img1, String url, int duration, int saveButton) {
        this.uuid = uuid;
        this.img = img;
        this.img1 = img1;
        this.url = url;
        this.duration = duration;
        this.saveButton = saveButton;
    }

    public static PopupItem objectFromData(String str) {

        // Gson fills fields by their JSON names; a null or empty string yields null rather than an
        // object.
        return new Gson().fromJson(str, PopupItem.class);
    }

    protected PopupItem(Parcel in) {
        uuid = in.readString();
        img = in.readString();
        img1 = in.readString();
        url = in.readString();
        duration = in.readInt();
        pushTime = in.readString();
        saveButton = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(img);
        dest.writeString(img1);
        dest.writeString(url);
        dest.writeInt(duration);
        dest.writeString(pushTime);
        dest.writeInt(saveButton);
    }

    /**
     * Reads in the same order as writeToParcel, overwriting this instance in place instead of
     * creating a new one.
     */
    public void readFromParcel(Parcel source) {
        // Reconstruct from the Parcel
        uuid = source.readString();
        img = source.readString();
        img1 = source.readString();
        url = source.readString();
        duration = source.readInt();
        pushTime = source.readString();
        saveButton = source.readInt();
    }

    public static final Creator<PopupItem> CREATOR = new Creator<PopupItem>() {
        @Override
        public PopupItem createFromParcel(Parcel in) {
            return new PopupItem(in);
        }

        @Override
        public PopupItem[] newArray(int size) {
            return new PopupItem[size];
        }
    };
}
