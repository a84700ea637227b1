/*
 * Makes an answer record with four nullable fields Parcelable, writing and reading them through
 * Android's Parcel in one fixed order.
 */
package com.melsanor.kan_dian.entity

import android.os.Parcel
import android.os.Parcelable

data class SelfAnswer(
        var answer: String?,
        var id: Int?,
        var right_answer: String?,
        var user_id:String?
):Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; changing either order alone shifts
     * values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(answer)
        // writeValue, unlike writeInt, also records a null id, which readValue restores as null.
        parcel.writeValue(id)
        parcel.writeString(right_answer)
        parcel.writeString(user_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SelfAnswer> {
        override fun createFromParcel(parcel: Parcel): SelfAnswer {
            return SelfAnswer(parcel)
        }

        override fun newArray(size: Int): Array<SelfAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
