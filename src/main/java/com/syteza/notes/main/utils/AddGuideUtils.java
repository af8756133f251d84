/*
 * Creates a one-time guide note whose body is a single bundled image. createGuideNotes checks a
 * shared-preferences flag, writes the decoded drawable as a JPEG into the note's image folder,
 * describes that image as a JSON span list and hands the note to updateNoteData. That method
 * inserts the note on a background thread, then on the UI thread starts a sync, broadcasts a list
 * refresh and sets the flag, so later calls skip the guide only after an insert has finished.
 */
package com.syteza.notes.main.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.main.R;
import com.syteza.notes.main.converter.olddata.ThreadExecutor;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.sync.cloud.IDataSync;
import com.syteza.notes.utils.IOUtils;
import com.syteza.notes.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGuideUtils {

    public static final AddGuideUtils INSTANCE = new AddGuideUtils();
    private static final String HAS_BEAN_SAVED = "has_bean_saved";
    private static final String SAVE = "save";
    private static final String NOT_SAVED = "not_saved";

    public static void createGuideNotes(Context mContext, IDataSync iDataSync, DbRepository repository) {
        // A missing preference reads as NOT_SAVED, so only the stored value SAVE stops creation.
        String sp = Utils.getStringFromSharedPreferences(HAS_BEAN_SAVED, NOT_SAVED);
        if (sp.equals(SAVE)) {
            return;
        }
        Note note = new Note(true);
        note.setTitle(mContext.getString(R.string.guide_title));
        Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_guide);
        // The image folder is created only when the note has none, and it must be set before the
        // image path is built from it.
        if (TextUtils.isEmpty(note.getImgFolder())) {
            note.setImgFolder(DataUtil.INSTANCE.createFolder());
        }
        String imageName = DataUtil.INSTANCE.createImageName(mContext);
        String imagePath = DataUtil.INSTANCE.getImageAbsolutePath(mContext, imageName, note.getImgFolder());
        ImageSpan imageSpan = new ImageSpan(b);
        note.setFirstImg(imageName);
        FileOutputStream out = null;
        try {
            File file = new File(imagePath);
            // The parent folders and the file are created when absent; any failure in this block
            // is only logged, so the note is still inserted and refers to this image name.
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            // JPEG at quality 90 on the 0 to 100 scale.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            Logger.i("saveBitmap : image save success");
        } catch (Exception e) {
            Logger.e("Exception:" + e);
        } finally {
            IOUtils.closeQuietly(out);
        }
        // setPath must run before convert2JsonArray, which throws IllegalStateException on an
        // empty name or folder; that exception is not caught there and would leave this method.
        imageSpan.setPath(note.getImgFolder(), imageName);
        note.setData(convert2JsonArray(imageSpan).toString());
        note.setImgFiles(imageSpan.getFileName());
        updateNoteData(mContext, note, iDataSync, repository);
    }

    private static void updateNoteData(Context mContext, Note note, IDataSync iDataSync, DbRepository repository) {
        // This runs on the caller's thread before the background insert starts.
        iDataSync.doNotesUpdateModifyTimeError(note);
        ThreadExecutor.execute(() -> {
            // The id returned by insert is stored back on the note.
            note.setId(repository.insert(note));
            ThreadExecutor.runOnUiThread(() -> {
                iDataSync.autoSync();
                mContext.sendBroadcast(new Intent("com.syteza.notes.UPDATE_LIST"),
                        "com.syteza.notes.broadcast_PERMISSION");
                // The flag is written only after the insert has finished, on the UI thread.
                Utils.save2SharedPreferences(HAS_BEAN_SAVED, SAVE);
            });
        });
    }

    /**
     * Returns a two-entry array: a type 0 text entry holding a newline, followed by a type 1 image
     * entry with the name, folder, intrinsic width and height, and scale flag. A null span gives
     * an empty array, and a JSONException leaves only the entries added before it.
     */
    private static JSONArray convert2JsonArray(ImageSpan span) {
        JSONArray jsonArray = new JSONArray();
        if (span != null) {
            try {
                JSONObject obj = new JSONObject();
                String name = span.getFileName();
                String folder = span.getFolder();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(folder)) {
                    throw new IllegalStateException("image name or folder can't be null. name " + name + ", folder " + folder);
                }
                obj.put("type", 0);
                obj.put("text", "\n");
                jsonArray.put(obj);
                JSONObject imgSpanObj = new JSONObject();
                imgSpanObj.put("type", 1);
                imgSpanObj.put("name", span.getFileName());
                imgSpanObj.put("folder", span.getFolder());
                imgSpanObj.put("width", span.getDrawable().getIntrinsicWidth());
                imgSpanObj.put("height", span.getDrawable().getIntrinsicHeight());
                imgSpanObj.put("scale", span.isScaling());
                jsonArray.put(imgSpanObj);
            } catch (JSONException e) {
                Logger.e("Exception:" + e);
            }
        }
        return jsonArray;
    }
}
