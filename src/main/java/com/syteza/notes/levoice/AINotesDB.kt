/*
 * Reads and deletes voice notes held by an external app through its content provider, and turns
 * each provider row into a Note. getAllAINotes queries the provider URI and hands every cursor row
 * to fillAINoteInfo, which copies whichever known columns the row has. deleteAINotes removes rows
 * by the uuid column. The column-name fields are what these methods share, so they must match the
 * provider's column names.
 */
package com.syteza.notes.levoice

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.widget.Toast
import com.syteza.notes.data.entity.Note
import com.syteza.notes.utils.Logger

object AINotesDB {
    const val CONTENT_URI = "content://com.lenovo.levoice_notes.database.provider/result"
    /**
     * Also used by AINotesHelper as the intent extra key when opening a note, so changing it
     * affects both the delete clause and note launching.
     */
    var UUID = "uuid" //AI笔记ID
    var DB_ID_COLUMN: String = "_id"
    private var DB_FILENAME = "filename"
    private var DB_CREATE_TIME = "createTime"
    private var DB_FILE_LENGTH = "fileLength"
    private var DB_AUDIO_SCENE = "scene"
    private var DB_STATES = "states"
    private var DB_SUMMARY = "summary"
    private var DB_IMAGE_URL = "url"
    private var DB_VOICE_PICTURE = "picture"

    /**
     * 获取所有笔记
     */
    @JvmStatic
    fun getAllAINotes(context: Context, keyWords: String?): ArrayList<Note>{
        val list = ArrayList<Note>()
        // A non-null keyWords becomes the only selection argument, while the selection string
        // itself stays null.
        var selectionArgs : Array<String>?

        if (keyWords == null) {
            selectionArgs = null
        }else{
            selectionArgs = arrayOf(keyWords)
        }
        val cursor = context.contentResolver.query(Uri.parse(CONTENT_URI),
            null,
            null,
            selectionArgs,
            null)
        // A null cursor gives an empty list; use closes the cursor after the loop, even if an
        // exception escapes.
        cursor?.use {
            while (cursor.moveToNext()) {
                list.add(fillAINoteInfo(it))
            }
        }
        return list
    }

    /**
     * 删除笔记
     */
    @JvmStatic
    fun deleteAINotes(context: Context, uuid: String): Boolean {
        try {
            var result: Boolean = false
            Logger.d("delete: " + uuid)
            // Builds the clause "uuid = ?" so the id is bound as an argument instead of being
            // spliced into the text.
            val where = String.format("%s = ?", AINotesDB.UUID)
            val count = context.contentResolver.delete(Uri.parse(CONTENT_URI), where, arrayOf(uuid))
            Logger.d("delete result: " + count)
            // Success means at least one row was removed, so a uuid with no matching row returns
            // false.
            if (count > 0) {
                Logger.d("delete success")
                result = true
            } else {
                Logger.d("fail to delete")
                result = false
            }
            return result
        }catch (e: Exception) {
            // Any exception from the provider is shown to the user as a short toast with its
            // message, then logged, and ends in the false return below.
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
            Logger.e("AINotesDB: deleteAINotes exception:" + e.message)
        }
        return false
    }

    @JvmStatic
    fun fillAINoteInfo(cursor: Cursor): Note {
        val note = Note()
        try {
            // Every note built from the provider gets id -1, and the provider's _id column is not
            // read.
            note.id = -1L
            // getColumnIndex returns -1 for an absent column, so each field is copied only when
            // its column exists; otherwise the field keeps the Note default.
            if (cursor.getColumnIndex(UUID) >= 0) {
                note.aiNotesId = cursor.getString(cursor.getColumnIndex(UUID))
            }

            if (cursor.getColumnIndex(DB_FILENAME) >= 0) {
                note.title = cursor.getString(cursor.getColumnIndex(DB_FILENAME))
            }

            if (cursor.getColumnIndex(DB_CREATE_TIME) >= 0) {
                // The creation time is read as a long and stored as both the created and the
                // modified time.
                val time = cursor.getColumnIndex(DB_CREATE_TIME)
                Logger.d("createTime: " + cursor.getInt(time))
                note.createdTime = cursor.getLong(time)
                note.modifiedTime = cursor.getLong(time)
            }

            if (cursor.getColumnIndex(DB_FILE_LENGTH) >= 0) {
                note.aiNotesTime = cursor.getInt(cursor.getColumnIndex(DB_FILE_LENGTH))
            }

            if (cursor.getColumnIndex(DB_AUDIO_SCENE) >= 0) {
                val type = cursor.getColumnIndex(DB_AUDIO_SCENE)
                Logger.d("type: " + cursor.getInt(type))
                note.aiNotesType = cursor.getInt(type)
            }

            if (cursor.getColumnIndex(DB_STATES) >= 0) {
                val status = cursor.getColumnIndex(DB_STATES)
                Logger.d("status: " +cursor.getInt(status))
                note.aiNoteStatus = cursor.getInt(status)
            }

            if (cursor.getColumnIndex(DB_SUMMARY) >= 0) {
                val summary = cursor.getColumnIndex(DB_SUMMARY)
                Logger.d("summary: " +cursor.getString(summary))
                note.data = cursor.getString(summary)
            }

            if (cursor.getColumnIndex(DB_IMAGE_URL) >= 0) {
                note.aiNotesImage = cursor.getString(cursor.getColumnIndex(DB_IMAGE_URL))
            }

            if (cursor.getColumnIndex(DB_VOICE_PICTURE) >= 0) {
                note.aiNotesVoicePicture = cursor.getString(cursor.getColumnIndex(DB_VOICE_PICTURE))
            }
        } catch (e: Exception) {
            // An exception stops the copying midway, so the returned note may be only partly
            // filled.
            Logger.e(e.message)
        }
        return note
    }

}
