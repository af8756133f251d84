/*
 * Launches screens of an external voice-notes app, checks whether that app is installed, and
 * prepares its note data for display. Each launch method builds an explicit intent that names the
 * app's package and activity. startAINotesWithID goes through aiNoteLauncher, which the caller
 * must assign first, while the other launch methods start activities directly. The status codes
 * drive addRecordStatus, and readAINotesData parses the JSON that AINotesTextHelper turns into
 * styled text.
 */
package com.syteza.notes.levoice

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.SpannableStringBuilder
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syteza.notes.utils.Logger
import zui.app.MessageDialog
import java.lang.reflect.Type

object AINotesHelper {
    val PACKAGE_NAME = "com.lenovo.levoice_notes"
    val ACTIVITY_NAME = "com.lenovo.levoice_notes.SmartEntryActivity"
    val ACTIVITY_SETTING_NAME = "com.lenovo.levoice_notes.SettingActivity"
    val ACTION = "com.lenovo.levoice_notes.VIEW"
    val ACTION_SHARE = "com.lenovo.levoice_notes.SHARE"
    val SHARE_TYPE = "share_type"
    val SHARE_NOTE_UUID = "uuid"
    /**
     * These status codes are compared against a note's status in addRecordStatus;
     * AI_NOTES_DEFAULT_STATU matches no branch there.
     */
    @JvmField
    var AI_NOTES_IS_PAUSE = 0
    @JvmField
    var AI_NOTES_IS_FINISHED = 1
    @JvmField
    var AI_NOTES_IS_RECORDING = 2
    @JvmField
    var AI_NOTES_DEFAULT_STATU = -1

    /**
     * Used only by startAINotesWithID; while it is null, that call does nothing.
     */
    @JvmField
    var aiNoteLauncher: ActivityResultLauncher<Intent>? = null

    @JvmStatic
    fun isAINotesInstalled(context: Context): Boolean {
        try {
            // A missing package throws NameNotFoundException, which is logged at info level and
            // leads to false.
            val packageInfo: PackageInfo? = context.packageManager.getPackageInfo(PACKAGE_NAME, 0)
            if (packageInfo != null) {
                return true
            }
        }catch (e: PackageManager.NameNotFoundException) {
            Logger.i(e.message)
        }catch (e: Exception) {
            Logger.e(e.message)
        }
        return false
    }

    @JvmStatic
    fun startAINotesApp(context: Context) {
        val intent = Intent()
        val component = ComponentName(PACKAGE_NAME, ACTIVITY_NAME)
        intent.component = component
        // NEW_TASK lets this start from a non-activity context; nothing is caught here, so a
        // failed start throws to the caller.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = ACTION
        ContextCompat.startActivity(context, intent, null)
    }

    /**
     * 根据AI 笔记ID，进入指定的AI 笔记
     */
    @JvmStatic
    fun startAINotesWithID(context: Context, uuid: String?) {
        val intent = Intent()
        val component = ComponentName(PACKAGE_NAME, ACTIVITY_NAME)
        intent.component = component
        intent.action = ACTION
        // The note id is sent under the same key as the provider's uuid column; a null uuid is put
        // as a null extra.
        intent.putExtra(AINotesDB.UUID, uuid)
        aiNoteLauncher?.launch(intent)
    }

    /**
     * 进入AI 笔记设置
     */
    @JvmStatic
    fun startAINotesSetting(context: Context) {
        val intent = Intent()
        val component = ComponentName(PACKAGE_NAME, ACTIVITY_SETTING_NAME)
        intent.component = component
        intent.action = ACTION
        try {
            ContextCompat.startActivity(context, intent, null)
        }catch (e: Exception) {
            Logger.e("exception = "+ e)
        }
    }

    @JvmStatic
    fun intentToAiNoteShare(context: Context, uuid: String, shareType: String) {
        // Share requests use the share action and carry the note id and share type as extras; a
        // failed start is only logged.
        val intent = Intent(ACTION_SHARE)
        intent.component = ComponentName(PACKAGE_NAME, ACTIVITY_NAME)
        intent.putExtra(SHARE_NOTE_UUID, uuid)
        intent.putExtra(SHARE_TYPE, shareType)
        try {
            context.startActivity(intent)
        }catch (e: Exception) {
            Logger.e("exception = "+ e)
        }
    }

    @JvmStatic
    fun addAINotesText(context: Context, data: String): SpannableStringBuilder {
        return AINotesTextHelper().createAINotesText(context, data)
    }

    @JvmStatic
    fun addRecordStatus(context: Context, view: ImageView, ai_notes_status: Int) {
        // Only the three known status codes set a drawable; any other value leaves the view's
        // background unchanged.
        if (ai_notes_status == AI_NOTES_IS_FINISHED) {
            view.background = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_ai_notes_play, null)
        }else if(ai_notes_status == AI_NOTES_IS_PAUSE) {
            view.background = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_ai_notes_pause, null)
        }else if (ai_notes_status == AI_NOTES_IS_RECORDING) {
            view.background = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_ai_notes_recording, null)
        }
    }

    @JvmStatic
    fun addRecordTime(view: TextView, totalSeconds: Int) {
        // Splits the seconds into zero-padded hours, minutes and seconds. For example, 3725 gives
        // 1 hour, 62 % 60 = 2 minutes and 5 seconds, shown as 01:02:05. Hours above 99 print more
        // than two digits.
        val hours: String = String.format("%02d", totalSeconds / 60 / 60)
        val minutes: String = String.format("%02d", totalSeconds / 60 % 60)
        val seconds: String = String.format("%02d", totalSeconds % 60)
        view.text = "$hours:$minutes:$seconds"
    }

    @JvmStatic
    fun showRecordingAlert(context: Context) {
        val builder: MessageDialog.Builder = MessageDialog.Builder(context)
        // The dialog is set as not cancelable, and its single confirm button gets no listener of
        // its own.
        builder.setMessageDialogType(0).setCancelable(false)
            .setMessage(R.string.ai_notes_alert_message)
            .setPositiveButton(context.getString(R.string.ai_notes_confirm), null)
        builder.show()
    }

    @JvmStatic
    fun readAINotesData(data: String?): ArrayList<AINotesData>? {
        // Null input returns null rather than an empty list, so callers must handle both.
        if (data == null) {
            return null
        }
        val gson = Gson()
        // The TypeToken keeps the list's element type at runtime, so Gson builds AINotesData
        // objects instead of plain maps.
        val type: Type = object : TypeToken<ArrayList<AINotesData?>?>() {}.type
        try {
            // Malformed JSON is logged and gives null.
            return gson.fromJson<ArrayList<AINotesData>>(data, type)
        }catch (e: Exception) {
            Logger.e(e.message)
        }
        return null
    }

}
