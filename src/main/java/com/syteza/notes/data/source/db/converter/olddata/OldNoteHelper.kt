/*
 * Moves notes from an older store into the current database and rewrites existing rows for later
 * schema versions. checkOldNotes builds a Note for each old record, with a fresh image folder and
 * the old title and body joined as raw markup. OldNotesHandler then parses that markup, inserts
 * the Note and deletes the old row. The two update functions re-derive fields on every current
 * note. Each routine ends by sending a list-refresh broadcast restricted by a permission.
 */
package com.syteza.notes.data.source.db.converter.olddata

import android.content.Context
import android.content.Intent
import android.os.Environment

import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.data.repository.OldDbRepository
import com.syteza.notes.data.utils.DataUtil
import com.syteza.notes.utils.Logger

object OldNoteHelper {

    fun checkOldNotes(context: Context, oldDbRepository: OldDbRepository, dbRepository: DbRepository) {
        Logger.d("checkOldNotes")
        // A null result returns at once, so no broadcast is sent either.
        val oldNotes = oldDbRepository.getAll() ?: return
        for (note in oldNotes) {
            val newNote = Note()
            val id = note._id
            newNote.imgFolder = ImageNameGenerator.generateFolder()
            newNote.createdTime = note.createdTime ?: 0
            newNote.modifiedTime = note.modifiedTime ?: 0
            newNote.data = note.title + note.body
            OldNotesHandler(context, newNote, id, oldDbRepository, dbRepository).run()
        }

        context.sendBroadcast(Intent("com.syteza.notes.UPDATE_LIST"), "com.syteza.notes.broadcast_PERMISSION")
    }

    fun updateDbVersion2(context: Context, dbRepository: DbRepository) {
        val notes = dbRepository.getAll() ?: return
        for (note in notes) {
            // Failures are caught per note, so one bad row does not stop the updates to the rest.
            try {
                DataUtil.updateInfoFields(note)
                dbRepository.update(note)
            } catch (e: Exception) {
                Logger.e("updateImageFilesColumn error :: ${e.message}")
            }
        }

        context.sendBroadcast(Intent("com.syteza.notes.UPDATE_LIST"), "com.syteza.notes.broadcast_PERMISSION")
    }

    fun updateDbVersion3(context: Context, dbRepository: DbRepository) {
        val notes = dbRepository.getAll() ?: return
        for (note in notes) {
            try {
                DataUtil.updateVoiceInfoFields(note)
                dbRepository.update(note)
            } catch (e: Exception) {
                Logger.e("updateImageFilesColumn error :: ${e.message}")
            }
        }

        context.sendBroadcast(Intent("com.syteza.notes.UPDATE_LIST"), "com.syteza.notes.broadcast_PERMISSION")
    }

    /**
     * A name with more than two slash-separated parts, such as "a/b/c.jpg", resolves under the
     * internal files directory. Shorter ones, such as "x.jpg" or "a/x.jpg", resolve under a Notes
     * folder in external storage.
     */
    fun getOldFilePath(context: Context, name: String): String {
        val split = name.split("/")
        return if (split.size > 2) {
            context.filesDir.toString() + "/" + name
        } else {
            Environment.getExternalStorageDirectory().toString() + "/Notes/" + name
        }
    }
}
