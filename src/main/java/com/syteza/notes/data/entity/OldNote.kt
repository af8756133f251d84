/*
 * Describes rows of the older notes table through Columns and nullable fields, one per column. Its
 * Parcelable support carries no field data: writing emits one int, and reading consumes it and
 * returns an OldNote with default values.
 */
package com.syteza.notes.data.entity

import android.os.Parcel
import android.os.Parcelable

class OldNote() : Parcelable {

    companion object {
        const val TABLE_NAME = "notes"

        @JvmField
        val CREATOR: Parcelable.Creator<OldNote> = Creator()
    }

    object Columns {
        const val ID = "_id"
        const val TITLE = "title"
        const val BODY = "body"
        const val CREATE_TIME = "createdTime"
        const val MODIFIED_TIME = "modifiedTime"
        const val IS_UPLOAD = "isUpload"
        const val FIRST_PIC_PATH = "firstPicPath"
    }

    class Creator : Parcelable.Creator<OldNote> {
        override fun createFromParcel(parcel: Parcel): OldNote {
            parcel.readInt()
            return OldNote()
        }

        override fun newArray(size: Int): Array<OldNote?> {
            return arrayOfNulls(size)
        }
    }

    var _id: Long = 0
    var title: String? = ""
    var body: String? = ""
    var createdTime: Long? = 0
    var modifiedTime: Long? = 0
    var isUpload: Boolean? = false
    var firstPicPath: String? = ""

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the constant 1 is written, so every field arrives at its default; Creator must read
     * exactly this one int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }
}
