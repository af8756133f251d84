/*
 * Builds a Note from a synced JSON record, copying timestamps and text fields through JsonHelper
 * and choosing the note's uuid. The three file-list fields are copied when their keys are present.
 * For each missing key, the matching DataUtil update call runs instead on the partly filled note,
 * so it sees every field set before it, including the uuid.
 */
package com.syteza.notes.sync.utils

import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.utils.DataUtil
import com.syteza.sync.msg.JsonHelper
import org.json.JSONObject
import java.util.UUID

object SyncUtil {
    fun getNoteInfoByJson(jsonObject: JSONObject, uuid: String?): Note {
        val note = Note()
        note.createdTime = (JsonHelper.getLong(jsonObject, "created_time"))
        note.modifiedTime = (JsonHelper.getLong(jsonObject, "modified_time"))
        var content = JsonHelper.getString(jsonObject, "title")
        note.title = (content)
        content = JsonHelper.getString(jsonObject, "summary")
        note.summary = (content)
        content = JsonHelper.getString(jsonObject, "plain")
        note.plain = (content)
        content = JsonHelper.getString(jsonObject, "data")
        note.data = (content)
        content = JsonHelper.getString(jsonObject, "first_img")
        note.firstImg = (content)
        content = JsonHelper.getString(jsonObject, "img_folder")
        note.imgFolder = (content)
        content = JsonHelper.getString(jsonObject, "ink_folder")
        note.inkFolder = (content)
        content = JsonHelper.getString(jsonObject, "voice_folder")
        note.voiceFolder = (content)

        // set uuid
        if (uuid == null || uuid == "") {
            // Reached for both a null and an empty uuid argument; any other value, even
            // whitespace, is used as given.
            content = UUID.randomUUID().toString()
            note.uuid = (content)
        } else {
            note.uuid = (uuid)
        }
        // Tests key presence, not the value, so a key holding JSON null or an empty string is
        // still copied and the DataUtil call is skipped.
        if (jsonObject.has("img_files")) {
            note.imgFiles = (
                JsonHelper.getString(
                    jsonObject,
                    "img_files"
                )
            )
        } else {
            DataUtil.updateInfoFields(note)
        }
        if (jsonObject.has("voice_files")) {
            note.voiceFiles = (
                JsonHelper.getString(
                    jsonObject,
                    "voice_files"
                )
            )
        } else {
            DataUtil.updateVoiceInfoFields(note)
        }
        if (jsonObject.has("ink_files")) {
            note.inkFiles = (
                JsonHelper.getString(
                    jsonObject,
                    "ink_files"
                )
            )
        } else {
            DataUtil.updateInkInfoFields(note)
        }
        return note
    }
}
