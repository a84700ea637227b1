/*
 * Parcels an exam by writing the whole object as one Gson JSON string and reading it back in
 * CREATOR; leftDays is boxed, so it can be null.
 */
package com.melsanor.kan_dian.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** An exam of the exam list, handed to the details screen as a Parcelable. */
public class Exam implements Parcelable {
    public String examId;
    public String title;
    public Integer leftDays;
    public int isAttend;
    public String endTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field goes into the JSON, so a new field needs no change here; createFromParcel
        // must keep reading exactly this one string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Exam> CREATOR = new Creator<Exam>() {
        @Override
        public Exam createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Exam.class);
        }

        @Override
        public Exam[] newArray(int size) {
            return new Exam[size];
        }
    };
}
