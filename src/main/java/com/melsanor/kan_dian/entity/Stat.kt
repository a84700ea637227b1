package com.melsanor.kan_dian.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * One answer of a class quiz and the share of students who chose it, e.g. rate "25".
 */
data class Stat(
        var answer: String?,
        var rate: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(answer)
        parcel.writeString(rate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Stat> {
        override fun createFromParcel(parcel: Parcel): Stat {
            return Stat(parcel)
        }

        override fun newArray(size: Int): Array<Stat?> {
            return arrayOfNulls(size)
        }
    }
}
