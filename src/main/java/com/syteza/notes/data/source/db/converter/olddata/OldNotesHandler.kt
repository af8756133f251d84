/*
 * Converts one old note's inline markup into the JSON-array content format and stores the result.
 * run reads mInfo.data from the left and cuts off one piece each pass: an image marker, a checkbox
 * marker, or plain text up to the next marker. It hands each piece to a handler, which appends a
 * typed JSON object and fills plainText, title and summary. Images are copied into mInfo.imgFolder
 * under new names. At the end run writes data and plain back onto mInfo, inserts it and deletes
 * the old row by oldId. The fields build up across a run, so each instance serves one conversion.
 */
package com.syteza.notes.data.source.db.converter.olddata

import android.content.Context

import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.data.repository.OldDbRepository
import com.syteza.notes.data.source.db.converter.ConvertContract
import com.syteza.notes.data.utils.DataUtil
import com.syteza.notes.utils.FileHelper
import com.syteza.notes.utils.Logger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OldNotesHandler(
    private val context: Context,
    private val mInfo: Note,
    private val oldId: Long,
    private val oldDbRepository: OldDbRepository,
    private val dbRepository: DbRepository
) : Runnable {

    private var mJSONArray: JSONArray? = null
    private var oldImgFolder: String? = null
    private var imageCopyFailed = false
    private val plainText = StringBuilder()

    override fun run() {
        var data = mInfo.data
        mJSONArray = JSONArray()

        while (data.isNotEmpty()) {
            var subText: String
            if (data.startsWith(PIC_START) && data.contains(PIC_END)) {
                // PIC_END is 9 characters long, so the +9 keeps the end marker inside subText. For
                // "#pic:start#a-b.jpg#pic:end#", subText is the whole string.
                subText = data.substring(0, data.indexOf(PIC_END) + 9)
                // Dashes become slashes, then the 11-character start marker and the 9-character
                // end marker are cut off, which leaves "a/b.jpg".
                val substring = subText.replace("-", "/").substring(11, subText.length - 9)
                handleImage(context, substring)
            } else if (data.startsWith(CHECK_BOX_START) && data.contains(CHECK_BOX_END)) {
                // The +13 skips CHECK_BOX_START. toBoolean gives true only for "true", ignoring
                // case; anything else counts as unchecked.
                val checkState = data.substring(data.indexOf(CHECK_BOX_START) + 13, data.indexOf(CHECK_BOX_END))
                val isChecked = checkState.toBoolean()
                // The consumed piece runs from the start marker through the 15-character text end
                // marker, so the whole checkbox is removed at once.
                subText = data.substring(data.indexOf(CHECK_BOX_START), data.indexOf(CHECK_BOX_TXT_END) + 15)
                // The +17 skips the text start marker, which leaves only the item's text.
                val txt = data.substring(data.indexOf(CHECK_BOX_TXT_START) + 17, data.indexOf(CHECK_BOX_TXT_END))
                handleTodo(isChecked, txt)
            } else {
                // Otherwise the text before the nearest complete marker is plain. picIndex ends as
                // the earlier of the image and checkbox start positions, or -1 when neither marker
                // pair is present.
                var picIndex = if (data.contains(PIC_START) && data.contains(PIC_END))
                    data.indexOf(PIC_START) else -1
                if (data.contains(CHECK_BOX_START) && data.contains(CHECK_BOX_END) &&
                    (picIndex > data.indexOf(CHECK_BOX_START) || picIndex == -1)) {
                    picIndex = data.indexOf(CHECK_BOX_START)
                }
                // With no marker ahead, the rest of data is plain text and the loop ends.
                if (picIndex == -1) {
                    handleText(data)
                    break
                }
                subText = data.substring(0, picIndex)
                handleText(subText)
            }

            // An empty piece would not shorten data, so the loop stops here instead of repeating
            // forever.
            if (subText.isEmpty()) {
                Logger.e("subText.length() <= 0")
                break
            }
            data = data.substring(subText.length)
        }

        // Only the folder of the first image seen is removed, since its files were copied into
        // mInfo.imgFolder. It is kept when any image could not be copied.
        if (!imageCopyFailed) {
            FileHelper.deleteDirectory(oldImgFolder)
        }
        mInfo.data = mJSONArray.toString()
        mInfo.plain = plainText.toString()
        // The new note is inserted before the old row is deleted.
        dbRepository.insertAll(mInfo)
        oldDbRepository.deleteById("$oldId")
    }

    private fun handleImage(context: Context, path: String) {
        val isTuYa = path.contains(ConvertContract.TU_YA_NAME)
        val oldFilePath = OldNoteHelper.getOldFilePath(context, path)

        // Only the first image sets oldImgFolder, which is the directory part of its path.
        if (oldImgFolder == null) {
            oldImgFolder = oldFilePath.substring(0, oldFilePath.lastIndexOf("/"))
        }

        // A graffiti image keeps the prefix on its new name, so its type can still be read from
        // the name.
        val imgName = (if (isTuYa) ConvertContract.TU_YA_NAME else "") + ImageNameGenerator.generate(context)
        if (FileHelper.copyFile(oldFilePath, DataUtil.getImageAbsolutePath(context, imgName, mInfo.imgFolder))) {
            Logger.d("copy img success")
            // The first image that copies successfully is recorded in firstImg.
            if (mInfo.firstImg.isNullOrEmpty()) {
                mInfo.firstImg = imgName
            }

            try {
                mJSONArray!!.put(JSONObject().apply {
                    put(ConvertContract.TYPE, if (isTuYa) ConvertContract.TYPE_GRAFFITI else ConvertContract.TYPE_IMAGE)
                    put(ConvertContract.IMAGE.NAME, imgName)
                    put(ConvertContract.IMAGE.FOLDER, mInfo.imgFolder)
                    put(ConvertContract.IMAGE.WIDTH, 0)
                    put(ConvertContract.IMAGE.HEIGHT, 0)
                })
            } catch (e: JSONException) {
                Logger.e("handleImage error :: ${e.message}")
            }
        } else {
            // A failed copy adds no JSON entry and stops the old folder from being deleted.
            imageCopyFailed = true
        }
    }

    private fun handleTodo(isChecked: Boolean, text: String) {
        try {
            mJSONArray?.put(JSONObject().apply {
                put(ConvertContract.TYPE, ConvertContract.TYPE_TODO)
                put(ConvertContract.TODO.CHECK, isChecked)
                put(ConvertContract.TODO.TEXT, "$text \n")
            })
            plainText.append(text)

            if (mInfo.title.isNullOrEmpty()) {
                mInfo.title = text
            } else if (mInfo.summary.isNullOrEmpty()) {
                mInfo.summary = text
            }
        } catch (e: JSONException) {
            Logger.e("handleTodo error :: ${e.message}")
        }
    }

    private fun handleText(text: String) {
        try {
            mJSONArray!!.put(JSONObject().apply {
                put(ConvertContract.TYPE, ConvertContract.TYPE_PLAIN)
                // A newline is appended to the text. For example, "abc" is stored as
                // "abc\n".
                put(ConvertContract.PLAIN.TEXT, "$text\n")
            })
            plainText.append(text)

            // Lines fill title first, then summary. An empty line leaves title empty, so the next
            // line tries title again.
            text.split("\n").forEach {
                if (mInfo.title.isNullOrEmpty()) {
                    mInfo.title = it
                } else if (mInfo.summary.isNullOrEmpty()) {
                    mInfo.summary = it
                }

                if (!mInfo.title.isNullOrEmpty() && !mInfo.summary.isNullOrEmpty()) {
                    // This return leaves handleText itself, not just the lambda, once both title
                    // and summary are set.
                    return
                }
            }
        } catch (e: JSONException) {
            Logger.e("handleText error :: ${e.message}")
        }
    }

    companion object {
        private const val CHECK_BOX_START = "#check_start#"
        private const val CHECK_BOX_END = "#check_end#"
        private const val CHECK_BOX_TXT_START = "#check_txt_start#"
        private const val CHECK_BOX_TXT_END = "#check_txt_end#"
        private const val PIC_START = "#pic:start#"
        private const val PIC_END = "#pic:end#"
    }
}
