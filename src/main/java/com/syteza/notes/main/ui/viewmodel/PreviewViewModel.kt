/*
 * Backs a note preview screen. Note loading runs on the IO dispatcher: it reads a note by uuid,
 * converts its stored JSON into a Spannable laid out for a given width, and publishes the note,
 * text and mode together through noteInfo, raising isLoadingData around the work. Inserts, updates
 * and deletes also go to DbRepository on IO; an update can then broadcast a list refresh from the
 * main thread. Sharing first builds the option labels, then registers a DialogManager listener
 * under a key before starting the action dialog activity with that same key, and the listener acts
 * on the chosen label.
 */
package com.syteza.notes.main.ui.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syteza.notes.analyze.UeAnalyze
import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.levoice.AINotesHelper
import com.syteza.notes.main.R
import com.syteza.notes.main.common.share.ShareUtils
import com.syteza.notes.main.converter.ConvertJson2Span
import com.syteza.notes.main.converter.ConvertSpan2Json
import com.syteza.notes.main.edit.NoteMode
import com.syteza.notes.main.ui.ShareActivity
import com.syteza.notes.main.utils.ApplicationContext
import com.syteza.notes.main.utils.DialogManager
import com.syteza.notes.main.utils.NoteTaskExecutor
import com.syteza.notes.main.utils.Utils
import com.syteza.notes.main.widget.NotesEditText
import com.syteza.notes.sync.cloud.IDataSync
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.PermissionLauncher
import com.syteza.notes.utils.ResUtils
import java.io.Serializable
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zui.app.ActionDialog

/**
 * The repository is public and used directly by callers, while the sync service stays private
 * behind iDataSync and the two delegating methods.
 */
class PreviewViewModel @Inject constructor(
    val dbRepository: DbRepository,
    private val dataSync: IDataSync
) : ViewModel() {
    /**
     * In a posted Triple the note is null when the uuid matched nothing, and the Spannable is null
     * when the note or its data is null; the mode is always passed through unchanged.
     */
    val noteInfo: MutableLiveData<Triple<Note?, Spannable?, NoteMode>> = MutableLiveData()
    val isLoadingData = MutableLiveData<Boolean>();
    /**
     * No code in this class assigns this field; showShareDialog only reads it.
     */
    var actionDialog: ActionDialog? = null

    val iDataSync: IDataSync
        get() = dataSync


    /**
     * Because postValue coalesces pending values, observers may see only the final false and never
     * the true. The order still holds: noteInfo is posted before loading is cleared.
     */
    fun getNoteInfoById(uuid: String, width: Int, noteMode: NoteMode) {
        viewModelScope.launch(Dispatchers.IO) {
            isLoadingData.postValue(true)
           Logger.d( "getNoteInfoById...")
            // A missing note is still posted, as Triple(null, null, noteMode), so observers must
            // handle a null note.
            dbRepository.getByUuid(uuid).also { note ->
                val spannable = note?.data?.let {
                    ConvertJson2Span(it, width).convert()
                }
                noteInfo.postValue(Triple(note, spannable, noteMode))
            }
            isLoadingData.postValue(false)
        }
    }

    /**
     * Runs on the caller's thread and returns the result instead of posting noteInfo. The loading
     * flag is raised and cleared back to back, so with postValue coalescing observers usually see
     * only false.
     */
    fun convertNoteData(note: Note, width: Int, noteMode: NoteMode): Triple<Note, Spannable?, NoteMode> {
        isLoadingData.postValue(true)
        val spannable = ConvertJson2Span(note.data, width).convert()
        isLoadingData.postValue(false)
        return Triple(note, spannable, noteMode)
    }

    /**
     * Unlike the other loaders, it converts through convertAiNote and passes no width; it also
     * runs on the caller's thread but posts to noteInfo.
     */
    fun convertAiNoteData(aiNote: Note, noteMode: NoteMode) {
        Logger.d("convertAiNoteData...")
        isLoadingData.postValue(true)
        val spannable = ConvertJson2Span(aiNote.data).convertAiNote()
        noteInfo.postValue(Triple(aiNote, spannable, noteMode))
        isLoadingData.postValue(false)
    }

    /**
     * Fire and forget: the insert result is only logged and never reported to the UI.
     */
    fun saveNote(note: Note) {
        viewModelScope.launch(Dispatchers.IO) {
            dbRepository.insert(note).also {
               Logger.d( "save note info result: $it")
            }
        }
    }

    /**
     * The repository deletes by string id, so the numeric id is converted with toString.
     */
    fun deleteNote(id: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            dbRepository.deleteById(id.toString())
        }
    }

    @JvmOverloads
    fun updateNote(note: Note, update: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            val flag = dbRepository.update(note)
            // The broadcast is launched only after update has returned. Because it carries a
            // receiver permission, only receivers holding that permission get it.
            if (update) {
                viewModelScope.launch(Dispatchers.Main) {
                    val intent = Intent("com.syteza.notes.UPDATE_LIST")
                    ApplicationContext.context.sendBroadcast(intent, "com.syteza.notes.broadcast_PERMISSION")
                }
            }
           Logger.d( "update note result: $flag")
        }
    }

    fun doNotesUpdateModifyTimeError(note: Note) {
        dataSync.doNotesUpdateModifyTimeError(note)
    }

    fun autoSync() {
        dataSync.autoSync()
    }

    /**
     * viewModelScope runs on the main dispatcher, so prepareShareItems reads the editor views on
     * the UI thread.
     */
    fun shareNote(titleText: EditText, activity: Activity, editText: NotesEditText,
                  noteInfo: Note?, permissionLauncher: PermissionLauncher, context: Context
    ) {
        viewModelScope.launch {
            val items = prepareShareItems(editText, titleText, noteInfo, activity)
            // 准备事件上报数据
            val mHashMap = HashMap<String, String>()
            // the dialog key is derived from the coroutine scope
            val dialogKey = this.hashCode().toString() + DialogManager.DIALOG_TYPE_SHARED

            // The listener is added before the dialog activity starts, so a click can always find
            // it by dialogKey.
            NoteTaskExecutor.postToMainThread {
                DialogManager.instance.addDialogListener(dialogKey, object :
                    DialogManager.DialogListener {
                    override fun onPositiveClick() {
                    }

                    override fun onOptionItemsClick(string: Array<String>, dialog: ActionDialog, position: Int) {
                        // Options are matched by comparing localized labels with items[position].
                        // Positions line up because the same list is passed to the dialog as its
                        // array.
                        if (ResUtils.getString(R.string.share_by_photo) == items[position]) {
                            // 分享图片的判断逻辑
                            if (editText.measuredHeight > Utils.dp2px(ApplicationContext.context, 12000f)) {
                                Utils.showToast(ApplicationContext.context, R.string.too_long_content)
                                val map = HashMap<String, String>()
                                UeAnalyze.getInstance().onAppEvent("ZNO131", map)
                                Logger.d( "notesBigData zno131 shareFail: $map")
                            } else {
                                noteInfo?.let {
                                    mHashMap["type"] = "1"
                                    sendEvent(mHashMap)
                                    val shareIntent = Intent(activity, ShareActivity::class.java).apply {
                                        // Only the note id travels to ShareActivity, under the
                                        // "share_data" extra.
                                        putExtra("share_data", it.id as Serializable?)
                                    }
                                    activity.startActivity(shareIntent)
                                    activity.overridePendingTransition(R.anim.activity_push_in, R.anim.fake_anim)
                                } ?: Logger.e( "into ShareActivity note info is null")
                            }
                            // Returning here keeps control out of the text and email comparisons
                            // below.
                            return
                        } else if (ResUtils.getString(R.string.share_by_text) == items[position]) {
                            // 分享文本的处理逻辑
                            noteInfo?.let {
                                // AI notes are shared by uuid with the "text" channel instead of
                                // from the editor's text.
                                if (it.isAiNoteType()) {
                                    AINotesHelper.intentToAiNoteShare(context, it.uuid, "text")
                                } else {
                                    // Removes only leading and trailing whitespace from the
                                    // title.
                                    val title = titleText.text.toString().trim()
                                    // U+FFFC is the object replacement character that marks
                                    // embedded spans. Removing it keeps placeholders out of the
                                    // shared text, and the title and body are joined by a newline.
                                    val content = editText.text.toString().replace("\uFFFC", "").trim()
                                    Logger.d(  "title: $title;  text: $content")
                                    ShareUtils.shareText(activity, "$title\n$content")
                                }
                                mHashMap["type"] = "2"
                                sendEvent(mHashMap)
                            } ?: Logger.e( "send text note info is null")

                        } else if (ResUtils.getString(R.string.share_by_email) == items[position]) {
                            // 分享邮件的处理逻辑
                            noteInfo?.let { note ->
                                if (!ShareUtils.isNeedSendEmail(activity, note)) {
                                    // With no mail app, the method returns before any event is
                                    // sent or permission requested.
                                    Toast.makeText(
                                        context, R.string.not_found_mail_app, Toast.LENGTH_SHORT
                                    ).show()
                                    return
                                }
                                if (note.isAiNoteType()) {//这种不需要权限了
                                    AINotesHelper.intentToAiNoteShare(context, note.uuid, "email")
                                } else {
                                    // Only non-AI notes request the image permissions. The type 4
                                    // event is sent only when every permission is granted; the AI
                                    // email path sends no event.
                                    permissionLauncher.launch(PermissionLauncher.permissionsImage) { (allGranted) ->
                                    if (allGranted) {
                                        mHashMap["type"] = "4"
                                        sendEvent(mHashMap)
                                        ShareUtils.sendEmail(activity)
                                    } else {
                                        Utils.showToast(
                                                Utils.getContext(),
                                                Utils.getContext().getString(R.string.pls_open_permission)
                                            )
                                        }
                                    }
                                }
                            }?: Logger.e("send email note info is null")

                        }
                    }

                    // Cancelling sends no event; only the negative button reports type 5.
                    override fun onCancelListener() {

                    }

                    override fun onNegativeClick() {
                        mHashMap["type"] = "5"
                        sendEvent(mHashMap)
                    }
                })
                DialogManager.instance.startActionDialogActivity(
                    activity.getString(R.string.cancel),
                    items.toTypedArray(),
                    dialogKey,
                    activity
                )
            }
        }
    }

    /**
     * Acts only when actionDialog exists and is showing: it dismisses that dialog and starts a new
     * share flow. A null or hidden dialog makes this a no-op.
     */
    fun showShareDialog(titleText: EditText, activity: Activity, editText: NotesEditText,
                        noteInfo: Note?, permissionLauncher: PermissionLauncher, context: Context
    ) {
        actionDialog.let { dialog ->
            if (dialog?.isShowing == true) {
                dialog.dismiss()
                shareNote(titleText, activity, editText, noteInfo, permissionLauncher, context)
            }
        }
    }

    /**
     * Every share choice and the negative button report under the ZNO128 event id with the shared
     * map.
     */
    private fun sendEvent(map: HashMap<String, String>) {
        UeAnalyze.getInstance().onAppEvent("ZNO128", map)
        Logger.d("notesBigData zno128 shareMenu: $map")
    }
    /**
     * Before labels are built, the editor and title are converted to JSON with convert(false). The
     * photo option appears only for a non-null, non-AI note: a regular note gives photo, text,
     * email, while a null or AI note gives text, email.
     */
    private fun prepareShareItems(editText: NotesEditText, titleText: EditText, noteInfo: Note?, activity: Activity): List<String> {
        // 获取笔记内容
        ConvertSpan2Json(editText, titleText).convert(false)
        // 构建分享选项列表
        return mutableListOf<String>().apply {
            if (noteInfo != null && !noteInfo.isAiNoteType()) {
                add(ResUtils.getString(R.string.share_by_photo))
            }
            add(ResUtils.getString(R.string.share_by_text))
            add(ResUtils.getString(R.string.share_by_email))
        }
    }
}
