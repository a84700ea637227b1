/*
 * Carries a SelfAnswer, a list of Stat entries and a submitted flag, and makes them Parcelable so
 * they can pass through a Parcel.
 */
package com.melsanor.kan_dian.entity

import android.os.Parcel
import android.os.Parcelable

data class AnswerQuestionResultEntity(
        var selfAnswer: SelfAnswer?,
        var stat: List<Stat>?,
        var submitted: Boolean?
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other misreads the parcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(SelfAnswer::class.java.classLoader),
            parcel.createTypedArrayList(Stat),
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(selfAnswer, flags)
        parcel.writeTypedList(stat)
        parcel.writeValue(submitted)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable framework looks this companion up by the name CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<AnswerQuestionResultEntity> {
        override fun createFromParcel(parcel: Parcel): AnswerQuestionResultEntity {
            return AnswerQuestionResultEntity(parcel)
        }

        override fun newArray(size: Int): Array<AnswerQuestionResultEntity?> {
            return arrayOfNulls(size)
        }
    }
}
