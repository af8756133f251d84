/*
 * Connects the sync library's IDataAccessProxy to the local notes database and to the note folders
 * on disk. Text nodes are notes turned into JSON through DataUtil, and incoming text is parsed
 * back through SyncUtil. Each change to a note records its uuid with DeviceUtils, and then either
 * sends a list-update broadcast or posts to LiveDataBus. File nodes are the files in the direct
 * subfolders of the root path, each with a luid of the form folder#filename and a refid of the
 * uuid of the note whose image, voice or ink folder has that name. Paths built from luids or
 * folder names must resolve inside the root path, or an empty string is used.
 */
package com.syteza.notes.sync.cloud

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.data.utils.DataUtil
import com.syteza.notes.sync.utils.SyncUtil
import com.syteza.notes.utils.DeviceUtils
import com.syteza.notes.utils.FileHelper
import com.syteza.notes.utils.LiveDataBus
import com.syteza.notes.utils.Logger
import com.syteza.sync.api.FileNode
import com.syteza.sync.api.IDataAccessProxy
import com.syteza.sync.api.TextNode
import java.io.File
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DataAccessProxyImpl(private val context: Context, private val dbRepository: DbRepository) : IDataAccessProxy {
    companion object {
        /**
         * Joins the parent folder name and the file name in a file luid, so "/root/abc/p.png"
         * becomes "abc#p.png".
         */
        const val LUID_SEPERATOR = "#"
    }
    
    override fun getTextAll(userId: String, type: String): Iterator<TextNode> {
        Logger.d("getTextAll")
        // Called before every note is read; the whole table is then filtered through
        // transTextList.
        DeviceUtils.dateClear()
        val notes = dbRepository.getAll()
        return transTextList(notes)
    }
    
    override fun getTextList(userId: String, type: String, start: Int, end: Int): Iterator<TextNode> {
        Logger.i("getTextList")
        // Rejects any start below 1, any end below 1, and any end below start, and returns an
        // empty iterator for them. So start=0 is refused, while start=1 with end=1 passes and asks
        // for 0 rows.
        if (start - 1 < 0 || end - 1 < 0 || end - start < 0) {
            Logger.i("getTextList :: start or end value not correct")
            return transTextList(null)
        }
        val notes = dbRepository.getByLimit(start, end - start)
        return transTextList(notes)
    }
    
    override fun getText(userId: String, luid: String): TextNode? {
        Logger.i("getText")
        val node = dbRepository.getByUuid(luid)
        val info = noteToTextNode(node)
        // A missing note makes noteToTextNode return null, so info?.luid is null,
        // TextUtils.isEmpty(null) is true, and the result is null.
        if (TextUtils.isEmpty(info?.luid)) {
            Logger.e("getText - This note luid is empty")
            return null
        }
        if (TextUtils.isEmpty(info?.text)) {
            Logger.e("getText - This note text is empty")
            return null
        }
        return info
    }
    
    override fun getTextCount(userId: String, type: String): Int {
        Logger.i("getTextCount")
        val count = dbRepository.getAllCount().toInt()
        Logger.d(String.format("getTextCount - text count is : %d", count))
        return count
    }
    
    override fun addText(userId: String, text: String): String {
        Logger.d(String.format("addText userId = %s, text = %s ", userId, text))
        val info = textToNoteInfo(text, null)
        // Unparsable JSON and a note without a uuid both give "" in place of a luid.
        if (info == null || TextUtils.isEmpty(info.uuid)) return ""
        var updateInfo = info
        
        // When another row already uses this image folder, the incoming note's files are copied to
        // a fresh folder so the two notes don't share one directory.
        if (!TextUtils.isEmpty(info.imgFolder) && isNoteFolderUsed(info.imgFolder)) {
            updateInfo = changeNotesFolder(info)
        }
        
        dbRepository.insertAll(updateInfo)
        // Records the uuid with DeviceUtils before the broadcast, as deleteText and updateText
        // also do.
        DeviceUtils.setRecordAddDeleteUpdateUUID(updateInfo.uuid)
        Logger.d(String.format("addText - text db rowid is : %d, luid is : %s", 1, updateInfo.uuid))
        sendBroadcast()
        Logger.d(
            "log   " + (if ((updateInfo.id ?: 0L) > 0L) updateInfo.uuid else "") +
                "       " + updateInfo.id
        )
        return updateInfo.uuid.toString()
    }
    
    private fun isNoteFolderUsed(imgFolder: String?): Boolean {
        if (imgFolder == null) return false
        // Any row whose img_folder column equals the name counts as using it.
        return dbRepository.getByKey("img_folder", imgFolder) != null
    }
    
    private fun sendBroadcast() {
        val intent = Intent()
        intent.action = "com.syteza.notes.UPDATE_LIST"
        // Only receivers that hold the named permission get the UPDATE_LIST broadcast.
        context.sendBroadcast(intent, "com.syteza.notes.broadcast_PERMISSION")
    }
    
    private fun changeNotesFolder(info: Note): Note {
        Logger.i("changeNotesFolder")
        // updateInfo is the same object as info, so the data written at the end of the JSON loop
        // lands on the returned note.
        val updateInfo = info
        val oldFolder: String? = info.imgFolder
        val newFolder: String = DataUtil.createFolder()
        
        // Both paths end with a separator. Either one is "" when its folder is null or falls
        // outside the root path.
        val originFolder: String = getNoteFilePath(oldFolder)
        val targetFolder: String = getNoteFilePath(newFolder)
        
        val result: Boolean = FileHelper.copyOrMoveDir(originFolder, targetFolder, false)
        // If the copy fails, the note comes back unchanged and keeps pointing at the shared
        // folder.
        if (!result) {
            Logger.i("changeNotesFolder :: copy folder failed")
            return updateInfo
        }
        
        try {
            // Top-level objects of type 1, 3 or 4 get their "folder" set to the new name. Objects
            // inside a nested array are changed only when their type is 1.
            val noteData = JSONArray(info.data)
            for (i in 0 until noteData.length()) {
                val data = noteData[i]
                if (data is JSONObject) {
                    val type = data.getInt("type")
                    if (type == 1) {
                        data.put("folder", newFolder)
                    }
                    
                    if (type == 4) {
                        data.put("folder", newFolder)
                    }
                    
                    if (type == 3) {
                        data.put("folder", newFolder)
                    }
                    
                    if (type == 4) {
                        data.put("folder", newFolder)
                    }
                } else if (data is JSONArray) {
                    for (j in 0 until data.length()) {
                        val subData = data.getJSONObject(j)
                        val typeInArray = subData.getInt("type")
                        if (typeInArray == 1) {
                            subData.put("folder", newFolder)
                        }
                    }
                }
            }
            info.data = noteData.toString()
        } catch (ex: JSONException) {
            Logger.e("changeNotesFolder change data folder failed :: " + ex.message)
        }
        
        updateInfo.imgFolder = newFolder
        return updateInfo
    }
    
    override fun deleteText(userId: String, luid: String): Boolean {
        Logger.d(String.format("deleteText userId = %s, luid = %s ", userId, luid))
        val result = dbRepository.deleteByUuid(luid)
        // Any non-negative count from deleteByUuid counts as success, so 0 deleted rows still
        // returns true.
        Logger.i(String.format("deleteText - delete result is : %d", result))
        val liveDataBus = LiveDataBus.getInstance("com.syteza.notes.SYNC_DELETE_NOTE")
        // Observers of the SYNC_DELETE_NOTE channel receive the deleted luid.
        liveDataBus.postValue(luid)
        DeviceUtils.setRecordAddDeleteUpdateUUID(luid)
        return result >= 0
    }
    
    override fun updateText(userId: String, luid: String, text: String): Boolean {
        // Parses the text with luid passed as the uuid, so the parsed note keeps the luid the sync
        // engine asked for.
        val info = textToNoteInfo(text, luid)
        if (info == null) {
            Logger.i(String.format("updateText - update info is null "))
            return false
        }
        val note = dbRepository.getByUuid(luid)
        // The row id of the existing note is copied onto the parsed note, so update targets that
        // row. With no matching note, the id is -1.
        val id: Long = note?.id ?: -1L
        info.id = id
        val result = dbRepository.update(info)
        DeviceUtils.setRecordAddDeleteUpdateUUID(luid)
        sendBroadcast()
        return result > 0
    }
    
    override fun getFileAll(userId: String, type: String): Iterator<FileNode> {
        Logger.i("getFileAll")
        // With isAll set to true, start and end are ignored, so the zeros are placeholders.
        return getFileList(0, 0, true)
    }
    
    override fun getFileList(userId: String, type: String, start: Int, end: Int): Iterator<FileNode> {
        Logger.i("getFileList :: Override")
        return getFileList(start, end, false)
    }
    
    override fun getFile(userId: String, luid: String): FileNode {
        Logger.i("getFile")
        val info = FileNode()
        info.luid = luid
        // Each "#" in the luid turns back into a path separator under the root path. A luid that
        // resolves outside the root path gives "".
        info.path = getFilePathByLuid(luid)
        // The second-to-last segment is the folder name. refid becomes the owning note's uuid, as in
        // getFileList, or "" when no note matches.
        val luids = luid.split(LUID_SEPERATOR).toTypedArray()
        if (luids.size >= 2) {
            val refid: String = luids[luids.size - 2]
            val note = dbRepository.getByKey("img_folder", refid)
                ?: dbRepository.getByKey("voice_folder", refid)
                ?: dbRepository.getByKey("ink_folder", refid)
            info.refid = note?.uuid ?: ""
        }
        return info
    }
    
    override fun getFileCount(userId: String, type: String): Int {
        Logger.i("getFileCount")
        val wavCount: Int
        val voiceFolderList = FileHelper.listDirsInDir(DataUtil.getRootPath(context))
        // Counts the files in each direct subfolder of the root path. A folder or file list that
        // is null counts as 0.
        wavCount = voiceFolderList?.sumOf { FileHelper.listFilesInDir(it)?.size ?: 0 } ?: 0
        val fileCount = wavCount + 0
        Logger.d(String.format("getFileCount - File count is : %d", fileCount))
        return fileCount
    }
    
    override fun addFile(userId: String, path: String, refid: String): String {
        Logger.d("addFile :: path is : $path, refid is : $refid, return luid is : $userId")
        // The luid is built from the path alone. refid and userId are only logged.
        return getFileLuidByPath(path)
    }
    
    override fun deleteFile(userId: String, luid: String): Boolean {
        Logger.i("deleteFile :: luid is : $luid")
        return true
    }
    
    override fun updateFile(userId: String, luid: String, path: String): Boolean {
        Logger.d("updateFile :: luid is : $luid, path is : $path")
        // The path is handed to DeviceUtils, and the call always reports success.
        DeviceUtils.addUpdateFile(path)
        return true
    }
    
    /**
     * A null list gives an empty iterator. Null notes, and notes whose luid or text is empty, are
     * left out.
     */
    private fun transTextList(notes: List<Note?>?): Iterator<TextNode> {
        val textList = ArrayList<TextNode>()
        if (notes == null) {
            Logger.i("transTextList :: get notes list is null")
            return textList.iterator()
        }
        for (note in notes) {
            val textInfo = noteToTextNode(note) ?: continue
            if (!TextUtils.isEmpty(textInfo.luid) && !TextUtils.isEmpty(textInfo.text)) {
                textList.add(textInfo)
            } else {
                Logger.i("transTextList - This node luid or text is empty")
            }
            Logger.d(String.format(
                    "transTextList - Text Node id is : %s , text is %s, updatetime is %s",
                    textInfo.luid, textInfo.text, textInfo.updateTime
            ))
        }
        Logger.i(String.format("transTextList - Text counts is : %s", textList.size))
        return textList.iterator()
    }
    
    /**
     * Returns the files whose position in the combined folder-by-folder listing is in [start,
     * end). For example, start=2 and end=4 skip files 0 and 1, add files 2 and 3, and stop at file
     * 4.
     */
    private fun getFileList(start: Int, end: Int, isAll: Boolean): Iterator<FileNode> {
        val fileList = ArrayList<FileNode>()
        // index counts the files that were skipped or added.
        var index = 0
        val imgFolderList: List<File>? = FileHelper.listDirsInDir(DataUtil.getRootPath(context))
        if (imgFolderList == null) {
            Logger.i("getFileList :: image folder is null, no images")
            return fileList.iterator()
        }
        for (dir in imgFolderList) {
            var dirName: String = dir.path
            // Takes the last path segment as the folder name, which is then matched against the
            // folder columns of notes.
            val infos = dirName.split(File.separator).toTypedArray()
            if (infos.size < 2) {
                Logger.i("getFileList :: image folder is illegal")
                continue
            }
            dirName = infos[infos.size - 1]
            val imgFolder = dbRepository.getByKey("img_folder", dirName)
            val voiceFolder = dbRepository.getByKey("voice_folder", dirName)
            val inkFolder = dbRepository.getByKey("ink_folder", dirName)
            val files = FileHelper.listFilesInDir(dir)
            if (files == null) continue
            for (file in files) {
                if (!isAll) {
                    // Skipped files still advance index, so start counts across every folder, not
                    // within one.
                    if (index < start) {
                        Logger.i("getFileList :: index < start continue")
                        index++
                        continue
                    }
                    if (index >= end) {
                        Logger.i("getFileList :: index >= end break")
                        // This break leaves only the current folder. Every later folder then
                        // breaks on its first file, because index stays at or above end.
                        break
                    }
                }
                val info = FileNode()
                info.path = file.absolutePath
                info.luid = getFileLuidByPath(info.path)
                // The lookup order is image folder, then voice folder, then ink folder, as in
                // getFile. A folder that no note claims gives refid "".
                if (imgFolder != null) {
                    info.refid = imgFolder.uuid
                } else if (voiceFolder != null) {
                    info.refid = voiceFolder.uuid
                } else if (inkFolder != null) {
                    info.refid = inkFolder.uuid
                } else {
                    info.refid = ""
                }
                fileList.add(info)
                if (!isAll) {
                    index++
                }
                Logger.d(String.format("getFileList - File Node id is : %s , path is %s, refid is %s",
                        info.luid, info.path, info.refid
                ))
            }
        }
        Logger.i(String.format("getFileList - File count is : %s", fileList.size))
        for (fileNode in fileList) {
            Logger.d(String.format("getFileList - uploaded: %s", fileNode.path))
        }
        return fileList.iterator()
    }
    
    private fun noteToTextNode(info: Note?): TextNode? {
        if (info == null) {
            Logger.i("noteToTextNode :: info is null")
            return null
        }
        // A note that DataUtil can't render as JSON yields null, and callers then skip or reject
        // it.
        val dataJson: JSONObject = DataUtil.getNoteInfoJson(info) ?: return null
        val textInfo = TextNode()
        textInfo.luid = info.uuid
        textInfo.text = dataJson.toString()
        textInfo.updateTime = info.modifiedTime
        return textInfo
    }
    
    private fun textToNoteInfo(text: String, uuid: String?): Note? {
        val noteInfo: Note?
        try {
            // Empty text is parsed as an empty JSON object. Malformed JSON is logged and gives
            // null.
            val noteJson: JSONObject = if (text.isEmpty()) JSONObject() else JSONObject(text)
            noteInfo = SyncUtil.getNoteInfoByJson(noteJson, uuid)
        } catch (e: JSONException) {
            Logger.e("textToNoteInfo error :: " + e.message)
            return null
        }
        return noteInfo
    }
    
    private fun getNoteFilePath(folder: String?): String {
        if (folder == null) {
            Logger.i("getNoteFilePath :: folder is null")
            return ""
        }
        // The path ends with a separator, such as root + "/abc/".
        var path: String = StringBuffer().append(DataUtil.getRootPath(context)).append(File.separator)
            .append(folder).append(File.separator).toString()
        if (!isInsideRootPath(path)) {
            Logger.i("getNoteFilePath :: folder is outside root path")
            return ""
        }
        return path
    }
    
    /**
     * The canonical form resolves ".." segments and symbolic links. The prefix adds a trailing
     * separator so a sibling folder such as "root2" doesn't match "root". The root itself fails
     * the test too: folder "" gives "root//", which resolves to "root" and lacks the "root/"
     * prefix.
     */
    private fun isInsideRootPath(path: String): Boolean {
        return try {
            val root = File(DataUtil.getRootPath(context)).canonicalPath
            val prefix = if (root.endsWith(File.separator)) root else root + File.separator
            File(path).canonicalPath.startsWith(prefix)
        } catch (e: IOException) {
            false
        }
    }
    
    private fun getFileLuidByPath(path: String?): String {
        if (path == null) {
            Logger.i("getFileLuidByPath :: path is null")
            return ""
        }
        var luid = ""
        val luids = path.split(File.separator).toTypedArray()
        // A path with no separator yields "". For "/root/abc/p.png", the last two segments give
        // "abc#p.png".
        if (luids.size >= 2) {
            luid = java.lang.String.format(
                    "%s%s%s", luids[luids.size - 2],
                    LUID_SEPERATOR, luids[luids.size - 1]
            )
        }
        return luid
    }
    
    private fun getFilePathByLuid(luid: String?): String {
        if (luid == null) {
            Logger.i("getFilePathByLuid :: luid is null")
            return ""
        }
        val path: String = StringBuffer().append(DataUtil.getRootPath(context))
            .append(File.separator).append(luid.replace(LUID_SEPERATOR, File.separator)).toString()
        if (!isInsideRootPath(path)) {
            Logger.i("getFilePathByLuid :: luid is outside root path")
            return ""
        }
        return path
    }
}
