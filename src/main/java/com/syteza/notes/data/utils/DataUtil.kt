/*
 * Derives a Note's cached file lists from its JSON data array, serializes a note to a JSONObject,
 * and builds names and paths for media files stored under the app's files directory. The update
 * methods parse info.data as a JSON array of objects with type and name fields. They write
 * comma-terminated name lists back onto the same Note. getNoteInfoJson's emptiness test reads
 * imgFiles and voiceFiles, so those lists should be refreshed after data changes. Media names join
 * a prefix, the stored OAID string and a timestamp, and paths nest a folder under filesDir/images.
 */
package com.syteza.notes.data.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.syteza.notes.common.utils.CommonPrefsUtils
import com.syteza.notes.data.entity.Note
import com.syteza.notes.utils.Logger
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object DataUtil {

    /**
     * Rebuilds imgFiles and voiceFiles in one pass, with images and handwriting both going to
     * imgFiles. firstImg is filled only while it is empty, so an existing value is kept. Example:
     * data [{type:1,name:a},{type:3,name:v},{type:4,name:h}] gives imgFiles "a,h,", voiceFiles
     * "v," and firstImg "a" when it was blank.
     */
    fun updateInfoFields(info: Note) {
        Logger.d("updateInfoFields: ")
        try {
            val dataJson: String = info.data
            val imgFiles = StringBuilder()
            val voiceFiles = StringBuilder()
            // An empty data string counts as an empty array, which clears both lists. Any other
            // text that is not a JSON array throws and is caught below.
            val arr = if (dataJson.isEmpty()) JSONArray() else JSONArray(dataJson)
            for (i in 0 until arr.length()) {
                arr.get(i).apply {
                    if (this is JSONObject) {
                        // type 1: image, 4: handwriting, 3: voice
                        when (this.getInt("type")) {
                            1 -> {
                                val name = this.getString("name")
                                if (info.firstImg.isEmpty()) {
                                    info.firstImg = name
                                }
                                imgFiles.append(name).append(",")
                            }

                            4 -> {
                                val name = this.getString("name")
                                if (info.firstImg.isEmpty()) {
                                    info.firstImg = name
                                }
                                imgFiles.append(name).append(",")
                            }

                            3 -> {
                                val name = this.getString("name")
                                voiceFiles.append(name).append(",")
                            }
                        }
                    } else if (this is JSONArray) {
                        // A nested array is read as a group of images, and only its type 1 objects
                        // are taken. A non-object element or a missing type throws JSONException.
                        for (j in 0 until this.length()) {
                            val image = this.getJSONObject(j)
                            if (image.getInt("type") == 1) {
                                val name = image.getString("name")
                                if (info.firstImg.isEmpty()) {
                                    info.firstImg = name
                                }
                                imgFiles.append(name).append(",")
                            }
                        }
                    }
                }
            }
            // Both lists are assigned only after the whole loop, so a JSONException leaves them
            // unchanged. firstImg may still have been set by entries parsed before the failure.
            info.voiceFiles = voiceFiles.toString()
            info.imgFiles = imgFiles.toString()
        } catch (e: JSONException) {
            Logger.e("updateInfoFields: update fields error : ${e.message}")
        }
    }

    /**
     * Same walk as updateInfoFields, but it rewrites only voiceFiles, from top-level type 3
     * objects. Nested arrays and other types are skipped, and imgFiles and firstImg are left
     * alone.
     */
    fun updateVoiceInfoFields(info: Note) {
        Logger.d("updateVoiceInfoFields: ")
        try {
            val dataJson: String = info.data
            val voiceFiles = StringBuilder()
            val arr = if (dataJson.isEmpty()) JSONArray() else JSONArray(dataJson)
            for (i in 0 until arr.length()) {
                arr.get(i).apply {
                    if (this is JSONObject) {
                        when (this.getInt("type")) {
                            3 -> {
                                val name = this.getString("name")
                                voiceFiles.append(name).append(",")
                            }
                        }
                    }
                }
            }
            info.voiceFiles = voiceFiles.toString()
        } catch (e: JSONException) {
            Logger.e("updateInfoFields: update fields error : ${e.message}")
        }
    }

    /**
     * Writes inkFiles as a comma-terminated list: two entries h1 and h2 give "h1,h2,". On a parse
     * error inkFiles keeps its old value.
     */
    fun updateInkInfoFields(info: Note) {
        Logger.d("updateInkInfoFields: ")
        try {
            val dataJson: String = info.data
            val inkFiles = StringBuilder()
            // Top-level handwriting (type 4) entries, the ones the editor puts in the ink file list.
            val arr = if (dataJson.isEmpty()) JSONArray() else JSONArray(dataJson)
            for (i in 0 until arr.length()) {
                arr.get(i).apply {
                    if (this is JSONObject && this.getInt("type") == 4) {
                        inkFiles.append(this.getString("name")).append(",")
                    }
                }
            }
            info.inkFiles = inkFiles.toString()
        } catch (e: JSONException) {
            Logger.e("updateInkInfoFields: update fields error : ${e.message}")
        }
    }

    /**
     * Returns null for a note with no title, no image or voice names, and data that is empty or
     * "[]". plain and summary are not part of this test. Otherwise it copies eleven fields under
     * snake_case keys.
     */
    fun getNoteInfoJson(info: Note): JSONObject? {
        val jsonObject = JSONObject()
        try {
            //is this node is empty?
            if (TextUtils.isEmpty(info.title) && info.imgFiles.isEmpty() && info.voiceFiles.isEmpty()
                && (TextUtils.isEmpty(info.data) || "[]" == info.data)
            ) {
                Logger.d("This node is empty")
                return null
            }
            jsonObject.put("created_time", info.createdTime)
            jsonObject.put("modified_time", info.modifiedTime)
            jsonObject.put("title", info.title)
            jsonObject.put("summary", info.summary)
            jsonObject.put("plain", info.plain)
            jsonObject.put("data", info.data)
            jsonObject.put("first_img", info.firstImg)
            jsonObject.put("img_folder", info.imgFolder)
            jsonObject.put("img_files", info.imgFiles)
            jsonObject.put("voice_files", info.voiceFiles)
            jsonObject.put("voice_folder", info.voiceFolder)

        } catch (e: JSONException) {
            Logger.e("getNoteInfoJson: get note info json error : ${e.message}")
        }
        // If a put throws, the object is returned holding only the keys added before the failure.
        return jsonObject
    }

    /**
     * Create a uniquely named image file in the app's external pictures directory
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    fun createImageFile(context: Context): File? {
        // Favor app-specific media directories on shared/primary storage devices
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        // The name uses the clock at second resolution, so two calls in the same second pick the
        // same path. createNewFile then returns false and this method returns null.
        val image = createUniqueFile(storageDir)

        if (storageDir != null) {
            if (!storageDir.exists()) {
                val mkdirs = storageDir.mkdirs()
                Logger.i("mkdirs:$mkdirs")
            }
        }

        // Returns null when external storage is unavailable, the directory could not be made, or
        // the file already exists. An IOException from createNewFile propagates to the caller.
        if (storageDir == null || !storageDir.exists() || !image.createNewFile()) {
            return null
        }
        return image
    }

    @SuppressLint("SimpleDateFormat")
    private fun createUniqueFile(folder: File?): File {
        val timestamp: String = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA).format(Date())
        return File("$folder${File.separator}$timestamp.jpg")
    }

    /**
     * Produces img_<oaid>_<yyyyMMdd_HHmmss_SSS>.jpg, so names from one device collide only when
     * two calls fall in the same millisecond.
     */
    fun createImageName(context: Context): String {
        val dataFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
        val timeStamp: String = dataFormat.format(Date())
        return "img_" + getOaidString(context) + "_" + timeStamp + ".jpg"
    }

    /**
     * Same scheme as createImageName, with a voice_ prefix and a .wav extension.
     */
    fun createVoiceName(context: Context): String {
        val dataFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
        val timeStamp: String = dataFormat.format(Date())
        return "voice_" + getOaidString(context) + "_" + timeStamp + ".wav"
    }

    /**
     * Appends .iink to head; createIINKImgName pairs it with a .jpg name built from the same head.
     */
    fun createIINKName(head: String?): String {
        return "${head}.iink"
    }

    fun createIINKImgName(head: String): String {
        return "${head}.jpg"
    }

    /**
     * All note media live under filesDir/images/<folder>/, where folder is typically a name from
     * createFolder.
     */
    fun getRootPath(context: Context): String {
        return context.filesDir.toString() + File.separator + "images"
    }

    fun getImageAbsolutePath(context: Context, img: String, folder: String): String {
        return getRootPath(context) + File.separator + folder + File.separator + img
    }

    fun getImageFolderPath(context: Context, folder: String?): String {
        return getRootPath(context) + File.separator + folder
    }

    /**
     * Current epoch milliseconds followed by a two-digit number. Math.random() lies in [0, 1), so
     * random*90+10 lies in [10, 100) and truncates to 10..99. For example, a random value of 0.5
     * appends 55.
     */
    fun createFolder(): String {
        return "" + System.currentTimeMillis() + (Math.random() * 90 + 10).toInt()
    }


    private fun getTmpRootPath(context: Context): String {
        return context.filesDir.toString() + File.separator + "tmp"
    }

    /**
     * The default ink file sits in filesDir/tmp, outside the images root used by note folders.
     */
    fun getDefaultGraffitiAbsolutePath(context: Context): String {
        return getTmpRootPath(context) + File.separator + "default.iink"
    }

    /**
     * Resolves to the same path as getImageAbsolutePath for the same arguments.
     */
    fun getGraffitiAbsolutePath(context: Context, img: String, folder: String): String {

        return getRootPath(context) + File.separator + folder + File.separator + img
    }

    /**
     * A null prefs instance or a null stored value yields an empty string, so callers always get a
     * non-null name segment.
     */
    fun getOaidString(context: Context):String {

        val commonPrefsUtils = CommonPrefsUtils.getInstance(context)
        val Oaid: String? = commonPrefsUtils?.oaid
        Logger.d("OAID===" + Oaid)
        return Oaid ?: ""
    }
}
