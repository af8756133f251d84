/*
 * Holds one row of the notes_v2 table with its pen, eraser, folder and AI-note settings, and
 * passes it between components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle fields in the same order and types, since a parcel carries no field names. Two accessors
 * link fields: reading uuid yields aiNotesId whenever aiNotesType is not -1, and setting imgFolder
 * also sets inkFolder. Equality and hashing go through the uuid getter, so AI notes are matched by
 * aiNotesId.
 */
package com.syteza.notes.data.entity

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

class Note() : Parcelable {

    companion object {

        const val TABLE_NAME = "notes_v2"

        @JvmField
        val CREATOR: Parcelable.Creator<Note> = object : Parcelable.Creator<Note> {
            override fun createFromParcel(parcel: Parcel): Note {
                return Note(parcel)
            }

            override fun newArray(size: Int): Array<Note?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Columns {
        const val ID = "_id"
        const val UUID = "uuid"
        const val TITLE = "title"
        const val SUMMARY = "summary"
        const val PLAIN = "plain"
        const val FIRST_IMG = "first_img"
        const val DATA = "data"
        const val INK_FOLDER = "ink_folder"
        const val INK_FILES = "ink_files"
        const val IMG_FOLDER = "img_folder"
        const val IMG_FILES = "img_files"
        const val VOICE_FOLDER = "voice_folder"
        const val VOICE_FILES = "voice_files"
        const val CREATED_TIME = "created_time"
        const val MODIFIED_TIME = "modified_time"
        const val ALERTED_TIME = "alerted_time"
        const val PEN_SIZE = "pen_size"
        const val WATER_PEN_SIZE = "water_pen_size"
        const val AUTO_SHAPE_PEN_SIZE = "auto_shape_pen_size"
        const val PEN_TYPE = "pen_type"
        const val PEN_COLOR = "pen_color"
        const val WATER_PEN_COLOR = "water_pen_color"
        const val AUTO_SHAPE_COLOR = "auto_shape_color"
        const val RUBBER_TYPE = "rubber_type"
        const val RUBBER_SIZE = "rubber_size"
        const val IS_DARK = "is_dark"
        const val FOLDER_ID = "folder_id"
        const val IS_UPLOAD = "is_upload"

        // ai note
        const val AI_NOTES_ID = "ai_notes_id"
        const val AI_NOTES_TIME = "ai_notes_time"
        const val AI_NOTES_TYPE = "ai_notes_type"
        const val AI_NOTES_STATUS = "ai_notes_status"
        const val AI_NOTES_IMAGE = "ai_notes_image"

        const val IS_MEMO_SOURCE = "is_memo_source"
    }

    var id: Long? = null
    // AI notes are identified by their AI note id
    var uuid: String = ""
        get() {
            // The backing field is left untouched, so setting aiNotesType back to -1 brings the
            // stored uuid back.
            return if (isAiNoteType()) {
                aiNotesId
            } else {
                field
            }
        }
    var title: String = ""
    var summary: String = ""
    var plain: String = ""
    var firstImg: String = ""
    var data: String = ""
    var inkFolder: String = ""
    var inkFiles: String = ""
    var imgFolder: String = ""
        set(value) {
            // Every imgFolder assignment overwrites inkFolder, so a distinct inkFolder has to be
            // assigned after imgFolder to survive.
            inkFolder = value
            field = value
        }
    var imgFiles: String = ""
    var voiceFolder: String = ""
    var voiceFiles: String = ""

    // ai note
    var aiNotesId: String = ""
    var aiNotesTime: Int = -1
    /**
     * The default -1 marks a regular note; isAiNoteType treats any other value as an AI note.
     */
    var aiNotesType: Int = -1
    var aiNoteStatus: Int = -1
    var aiNotesImage: String = ""
    var aiNotesVoicePicture: String = ""

    var createdTime: Long = 0
    var modifiedTime: Long = 0
    var alertedTime: Long = 0
    var penSize: Int = 0
    var waterPenSize: Int = 0
    var autoShapePenSize: Int = 0
    var penType: Int = 0
    var penColor: Int = 0
    var waterPenColor: Int = 0
    var autoShapeColor: Int = 0
    var rubberType: Long = 0
    var rubberSize: Long = 0
    var isDark: Boolean = false
    var folderId: Int = 0
    var upload = false
    var isMemoSource = false

    constructor(parcel: Parcel) : this() {
        // A null id is written as 0, so it comes back as 0 rather than null.
        id = parcel.readLong()
        uuid = parcel.readString().toString()
        title = parcel.readString().toString()
        summary = parcel.readString().toString()
        plain = parcel.readString().toString()
        firstImg = parcel.readString().toString()
        data = parcel.readString().toString()
        inkFolder = parcel.readString().toString()
        inkFiles = parcel.readString().toString()
        // Goes through the imgFolder setter, so the inkFolder read just before is replaced by this
        // value.
        imgFolder = parcel.readString().toString()
        imgFiles = parcel.readString().toString()
        voiceFolder = parcel.readString().toString()
        voiceFiles = parcel.readString().toString()
        createdTime = parcel.readLong()
        modifiedTime = parcel.readLong()
        alertedTime = parcel.readLong()
        penSize = parcel.readInt()
        waterPenSize = parcel.readInt()
        autoShapePenSize = parcel.readInt()
        penType = parcel.readInt()
        penColor = parcel.readInt()
        waterPenColor = parcel.readInt()
        autoShapeColor = parcel.readInt()
        rubberType = parcel.readLong()
        rubberSize = parcel.readLong()
        // Booleans travel as 1 or 0, and any positive int reads back as true.
        isDark = parcel.readInt() > 0
        folderId = parcel.readInt()
        upload = parcel.readInt() > 0
        aiNotesId = parcel.readString().toString()
        aiNotesTime = parcel.readInt()
        aiNotesType = parcel.readInt()
        aiNoteStatus = parcel.readInt()
        aiNotesImage = parcel.readString().toString()
        aiNotesVoicePicture = parcel.readString().toString()
        isMemoSource = parcel.readInt() > 0
    }

    /**
     * With needCreate true, stamps both times from the clock, draws a random UUID and generates
     * folder names; false keeps every default.
     */
    constructor(needCreate: Boolean) : this() {
        if (needCreate) {
            createdTime = System.currentTimeMillis()
            modifiedTime = System.currentTimeMillis()
            uuid = UUID.randomUUID().toString()
            imgFolder = this.createImageFolder()
            // A separate createImageFolder call, so voiceFolder can differ from imgFolder.
            voiceFolder = this.createImageFolder()
        }
    }

    /**
     * Always draws a new uuid, so converting the same memo twice gives two notes that are not
     * equal.
     */
    constructor(memoNote: MemoNote) : this() {
        title = memoNote.title
        createdTime = memoNote.createTime
        modifiedTime = memoNote.updateTime
        uuid = UUID.randomUUID().toString()
        inkFolder = memoNote.memoBean.myScriptPath
        imgFolder = memoNote.memoBean.myScriptPath
        // With an empty script path, a generated name replaces imgFolder and, through its setter,
        // inkFolder.
        if (imgFolder.isEmpty()) {
            this.imgFolder = createImageFolder()
        }
        alertedTime = 0L
    }

    /**
     * Appends a two-digit number from 10 to 99 to the current milliseconds: random 0.5 gives
     * 0.5*90+10 = 55, so at 5000 ms the name is "500055".
     */
    private fun createImageFolder(): String {
        return "" + System.currentTimeMillis() + ((Math.random() * 90 + 10).toInt())
    }

    /**
     * A field added here must be read at the same position in the Parcel constructor. Every String
     * property is non-null, so no null string is written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // always written, the parcel constructor always reads it
        dest.writeLong(id ?: 0L)
        // Goes through the getter, so an AI note writes aiNotesId here and the reader stores it as
        // uuid.
        dest.writeString(uuid)
        dest.writeString(title)
        dest.writeString(summary)
        dest.writeString(plain)
        dest.writeString(firstImg)
        dest.writeString(data)
        dest.writeString(inkFolder)
        dest.writeString(inkFiles)
        dest.writeString(imgFolder)
        dest.writeString(imgFiles)
        dest.writeString(voiceFolder)
        dest.writeString(voiceFiles)
        dest.writeLong(createdTime)
        dest.writeLong(modifiedTime)
        dest.writeLong(alertedTime)
        dest.writeInt(penSize)
        dest.writeInt(waterPenSize)
        dest.writeInt(autoShapePenSize)
        dest.writeInt(penType)
        dest.writeInt(penColor)
        dest.writeInt(waterPenColor)
        dest.writeInt(autoShapeColor)
        dest.writeLong(rubberType)
        dest.writeLong(rubberSize)
        dest.writeInt(if (isDark) 1 else 0)
        dest.writeInt(folderId)
        dest.writeInt(if (upload) 1 else 0)
        dest.writeString(aiNotesId)
        dest.writeInt(aiNotesTime)
        dest.writeInt(aiNotesType)
        dest.writeInt(aiNoteStatus)
        dest.writeString(aiNotesImage)
        dest.writeString(aiNotesVoicePicture)
        dest.writeInt(if (isMemoSource) 1 else 0)
    }

    /**
     * Only the uuid getter is compared and the javaClass check rejects subclasses, so notes with
     * different content but the same uuid are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Note

        if (uuid != other.uuid) return false

        return true
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }

    fun isAiNoteType(): Boolean {
        return aiNotesType != -1
    }

    override fun describeContents(): Int {
        return 0
    }
}
