/*
 * Runs voice recording inside the preview editor: addVoice hides the keyboard, stops any earlier
 * recording, makes sure the note has a voice folder, disables the editing controls, starts the
 * record button and inserts a placeholder VoiceSpan at the cursor. The listener built in init
 * receives recognition callbacks and writes the recognized text just after that span, keeping the
 * last written text in mResults so each new partial result replaces the previous one. onStopVoice
 * and onError re-enable the controls, and onStopVoice clears the span. init must run before
 * addVoice or stopVoice, since binding and stopVoiceListener are lateinit.
 */
package com.syteza.notes.main.ui.viewmodel

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModel
import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.utils.DataUtil
import com.syteza.notes.main.R
import com.syteza.notes.main.common.global.Constants
import com.syteza.notes.main.databinding.FragmentPreviewBinding
import com.syteza.notes.main.edit.NoteMode
import com.syteza.notes.main.home.PreviewFragment
import com.syteza.notes.main.ui.edit.paragraph.Paragraph
import com.syteza.notes.main.ui.edit.paragraph.Selection
import com.syteza.notes.main.ui.edit.spans.VoiceSpan
import com.syteza.notes.main.ui.edit.voice.RecordVoiceButton
import com.syteza.notes.main.ui.edit.voice.VoiceClickListener
import com.syteza.notes.main.utils.ApplicationContext
import com.syteza.notes.main.utils.hideInputMethod
import com.syteza.notes.main.utils.Utils
import com.syteza.notes.main.widget.NotesEditText
import com.syteza.notes.utils.DeviceUtils
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.NetworkUtils
import com.syteza.notes.utils.ScreenUtils
import java.lang.ref.SoftReference

/**
 * 语音录制的vm
 */
class VoiceViewModel : ViewModel() {
    /**
     * A soft reference lets the binding be reclaimed; every callback that finds it cleared returns
     * without touching any view.
     */
    private lateinit var binding: SoftReference<FragmentPreviewBinding>
    /**
     * Set to false whenever a recording starts; onResult refocuses the editor and re-shows the
     * bottom bar only while it is still false.
     */
    var editFinish = false
    /**
     * True only while onError rewrites the recognized text, false otherwise.
     */
    var ignoreTitleEditorChanged = false
    /**
     * Receives stop(false) from onStopVoice each time a recording ends, even if the binding is
     * gone.
     */
    private var mStopVoice: StopVoiceInterface? = null
    /**
     * Span of the recording in progress: created by addNoneVoiceSpan and cleared by onStopVoice.
     * Text updates are placed relative to its end and are ignored while it is null.
     */
    private var mVoiceSpan: VoiceSpan? = null
    lateinit var stopVoiceListener: RecordVoiceButton.StopVoiceListener

    interface StopVoiceInterface {
        fun stop(stop: Boolean)
    }

    fun setStopVoice(mStopVoice: StopVoiceInterface?) {
        this.mStopVoice = mStopVoice
    }

    /**
     * Stores the binding and builds stopVoiceListener; the listener reads mVoiceSpan, editFinish
     * and mStopVoice from this view model at callback time, not at creation.
     */
    fun init(context: Context, binding: FragmentPreviewBinding) {
        this.binding = SoftReference(binding)
        stopVoiceListener = object : RecordVoiceButton.StopVoiceListener {
            // Text last written after the span. Its length tells updateVoiceText how much to
            // replace next time; when empty, the next write inserts instead of replacing.
            private var mResults: String? = ""

            // Partial result: flags the editor as receiving voice text and overwrites the current
            // partial text with isAddHistory false. Nothing happens without an active span.
            override fun onIntermediateResult(result: String?) {
                if (result == null || mVoiceSpan == null) {
                    return
                }
                Logger.d("voiceNote- onIntermediateResult: $result")
                val binding = this@VoiceViewModel.binding.get() ?: return
                binding.editContent.setStartVoiceText(true)
                updateVoiceText(result, false)
            }

            // Final result. The first call passes whitespace only, so it changes no text; it only
            // copies mResults into the span. The final text is then written with isAddHistory
            // true, and mResults is cleared so the next utterance starts a new line rather than
            // replacing this one.
            override fun onResult(result: String?) {
                Logger.d("voiceNote-onResult: into : $result")
                if (mVoiceSpan == null) {
                    return
                }
                Logger.d("onResult: $result")
                val binding = this@VoiceViewModel.binding.get() ?: return
                updateVoiceText(" ", false)
                binding.editContent.setStartVoiceText(false)
                updateVoiceText(result ?: "", true)
                mResults = ""
                Logger.d("onResult: editFinish=$editFinish")
                // Only when editing continues and the recorder has really stopped: a portrait
                // tablet shows the portrait bar and a phone shows the phone bar. A landscape
                // tablet changes nothing here.
                if (!editFinish) {
                    if (!binding.editActivityBottomRecordVoice.isRecording()) {
                        PreviewFragment.focusEditText(binding.editContent, true)
                        if (!DeviceUtils.isConfigurationLand(ApplicationContext.getContext()) && ScreenUtils.isPad(
                                ApplicationContext.getContext()
                            )
                        ) {
                            binding.editBottomBarPortrait.root.visibility = View.VISIBLE
                        } else if (!ScreenUtils.isPad(ApplicationContext.getContext())) {
                            binding.editBottomBarPhone.root.visibility = View.VISIBLE
                        }
                    }
                }
            }

            /**
             * 当语音结束时触发该事件。
             *
             * @param cont 录音时长
             */
            override fun onStopVoice(cont: Int) {
                // A duration below 1 leaves the span's earlier timeLength unchanged.
                Logger.i("voiceNote- onStopVoice: $cont")
                if (mVoiceSpan != null) {
                    if (cont >= 1) { // 录音成功，更新录音时间
                        mVoiceSpan!!.timeLength = cont
                    }
                }
                if (mStopVoice != null) {
                    mStopVoice!!.stop(false)
                }
                // Everything below is skipped if the binding was reclaimed, but the span and
                // mResults are then not cleared.
                val binding = this@VoiceViewModel.binding.get() ?: return
                //录音完成后会走到这个回调，这里解除禁用。
                binding.editContent.setEnabled(true)
                binding.noteTitle.allowKeyboardShow(true)
                binding.editContent.allowKeyboardShow(true)
                binding.editContent.requestLayout()
                binding.editContent.setStartVoiceText(false)
                // Clearing the span makes any late recognition callback a no-op.
                mVoiceSpan = null
                mResults = ""
                // Each layout re-shows its own bottom bar: tablet portrait, tablet landscape
                // (title layout) or phone. In every layout the bar stays hidden in PEN mode.
                if (ScreenUtils.isPad(ApplicationContext.getContext())) {
                    if (!DeviceUtils.isConfigurationLand(ApplicationContext.getContext())) {
                        if (binding.editContent.mode != NoteMode.PEN) {
                            binding.editBottomBarPortrait.root.visibility = View.VISIBLE
                        } else {
                            binding.editBottomBarPortrait.root.visibility = View.GONE
                        }
                    } else {
                        if (binding.editContent.mode != NoteMode.PEN) {
                            binding.titleActivityEditLayout.editActivityBottomLl.root.visibility =
                                View.VISIBLE
                        } else {
                            binding.titleActivityEditLayout.editActivityBottomLl.root.visibility =
                                View.GONE
                        }
                    }
                } else {
                    if (binding.editContent.mode != NoteMode.PEN) {
                        binding.editBottomBarPhone.root.visibility = View.VISIBLE
                    } else {
                        binding.editBottomBarPhone.root.visibility = View.GONE
                    }
                }

                // Buttons are re-enabled in all three bars, whichever one is visible, undoing what
                // record disabled.
                binding.editBottomBarPhone.editActivityIvPic.setEnabled(true)
                binding.editBottomBarPhone.editActivityIvVoice.setEnabled(true)

                binding.editBottomBarPortrait.editActivityIvPic.isEnabled = true
                binding.editBottomBarPortrait.editActivityIvVoice.isEnabled = true
                binding.editBottomBarPortrait.editActivityIvUndo.isEnabled = true
                binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvPic.isEnabled =
                    true
                binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.isEnabled =
                    true
                binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvUndo.isEnabled =
                    true
                binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvCheck.isEnabled =
                    true
                binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvRedo.isEnabled =
                    true
            }

            /**
             * 当语音解析出错时回调，并根据网络状态提示
             *
             * @param recordTime 录音时长
             */
            override fun onError(recordTime: Int) {
                val binding = this@VoiceViewModel.binding.get() ?: return
                binding.editContent.setEnabled(true)
                Logger.i("onError: ")
                ignoreTitleEditorChanged = true
                // The whitespace write changes no text and sets the span's result to mResults. If
                // a result exists, it is written again as a final entry with isAddHistory true;
                // its trailing newline is removed first because updateVoiceText adds one back. If
                // no text was ever written, the empty write also changes nothing.
                if (mVoiceSpan != null) {
                    val result = mVoiceSpan!!.result
                    updateVoiceText(" ", false)
                    binding.editContent.setStartVoiceText(false)
                    if (result != null) {
                        Logger.d("onError: voice span result not null, recordTime:$recordTime")
                        mVoiceSpan!!.timeLength = recordTime
                        updateVoiceText(result.removeSuffix("\n"), true)
                    } else {
                        Logger.d("onError: voice span result is null, recordTime:$recordTime")
                        mVoiceSpan!!.timeLength = recordTime
                        updateVoiceText("", false)
                    }
                }
                ignoreTitleEditorChanged = false
                PreviewFragment.focusEditText(binding.editContent, true)

                if (!DeviceUtils.isConfigurationLand(ApplicationContext.getContext()) && ScreenUtils.isPad(
                        ApplicationContext.getContext()
                    )
                ) {
                    binding.editBottomBarPortrait.root.visibility = View.VISIBLE
                } else if (!ScreenUtils.isPad(ApplicationContext.getContext())) {
                    binding.editBottomBarPhone.root.visibility = View.VISIBLE
                }

                // The toast tells a missing network apart from a connection that exists but
                // failed.
                if (!NetworkUtils.isConnected(ApplicationContext.getContext())) {
                    Utils.showToast(binding.root.context, R.string.sync_error_network_not_available)
                } else {
                    Utils.showToast(binding.root.context, R.string.network_connection_erro)
                }

            }

            override fun stopVoice(stop: Boolean) {
                Logger.d("voice ===========> $stop")
            }

            /**
             * 主要是语音转换接收回调
             *
             * @param content 描述：
             * @param isAddHistory 是否添加到历史记录
             */
            private fun updateVoiceText(content: String?, isAddHistory: Boolean) {
                // Skipped in that region, or when no recording span exists.
                if (DeviceUtils.isRegionRow() || mVoiceSpan == null) {
                    Logger.d("updateVoiceText, is row return!")
                    return
                }
                Logger.d("voiceNote- updateVoiceText: $content")
                val binding = this@VoiceViewModel.binding.get() ?: return
                // Intermediate writes (isAddHistory false) are flagged through setIllegalText;
                // final writes are not.
                binding.editContent.setIllegalText(!isAddHistory)
                val pos = binding.editContent.text.getSpanEnd(mVoiceSpan)
                val et = binding.editContent.editableText
                // An update that would push the text past Constants.MAX_CHARACTER_NUMBER is
                // dropped completely, and the previous text stays.
                if (null != content && content.length + et.length > Constants.MAX_CHARACTER_NUMBER) {
                    Logger.d("text Over Length is return!")
                    return
                }
                // The recognized text sits one character after the span end, past a newline. For
                // example, with the span ending at pos and mResults "hello\n", replacement covers
                // pos+1 up to pos+7.
                val start = pos + 1
                val end = start + mResults!!.length
                binding.editContent.setVoiceText(true)
                try {
                    // trimIndent leaves the content followed by one newline, so "hello" becomes
                    // "hello\n". Whitespace-only content trims to empty and writes nothing.
                    val newContent = """
                        $content

                        """.trimIndent()
                    if (newContent.trim().isNotEmpty()) {
                        // First write for the span: "\n" plus the text is inserted at pos. For
                        // "hello\n" the cursor then goes to pos+6, just after "hello" and before
                        // its newline. Later writes replace only the previous mResults range.
                        if (mResults!!.isEmpty()) {
                            Logger.d("updateVoiceText insert,text:$newContent")
                            et.insert(start - 1, "\n$newContent")
                        } else {
                            Logger.d("updateVoiceText replace,text:$newContent")
                            et.replace(start, end, newContent, 0, newContent.length)
                        }
                        mResults = newContent
                        binding.editContent.setSelection(start - 1 + newContent.length)
                    }
                    if (null != mVoiceSpan) {
                        mVoiceSpan!!.result = mResults
                    }
                } catch (e: IndexOutOfBoundsException) {
                    Logger.d("updateVoiceText :: index out of bounds ${e.message}")
                }
                binding.editContent.setVoiceText(false)
            }
        }
    }


    private fun hideInputMethod(context: Context, editText: EditText) {
        context.hideInputMethod(editText.windowToken)
    }


    /**
     * 在光标处插入带有该span的占位符
     */
    private fun setNewSpan(what: Any?, editText: NotesEditText) {
        // A single placeholder character carries the span, and EXCLUSIVE_EXCLUSIVE keeps text
        // typed at either edge out of it.
        val src = SpannableStringBuilder("\ufffc")
        src.setSpan(what, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val selection = Selection(editText)
        // Paragraph.matchParagraph adjusts the placeholder for the current selection before it
        // goes into the editable text.
        val contentToAdd = Paragraph.matchParagraph(editText, src, selection, true)
        val et = editText.editableText
        // A non-empty selection is replaced and the cursor moves after the inserted content.
        // Otherwise the content is appended when there is no cursor (start below 0), or inserted
        // at the cursor.
        if (!selection.isEmpty) {
            et.replace(selection.start(), selection.end(), contentToAdd)
            android.text.Selection.setSelection(et, selection.start() + contentToAdd.length)
        } else {
            if (selection.start() < 0) {
                et.append(contentToAdd)
            } else {
                et.insert(selection.start(), contentToAdd)
            }
        }
        // Opened graffiti views are repositioned only when the insertion happened at offset 0.
        if (selection.start() == 0) {
            NoteGraffitiHelper.getInstance().refreshOpenedGraffitiViewLocation()
        }
    }

    /**
     * 开始录音
     */
    private fun record(
        context: Context,
        getNoteInfo: () -> Note,
        getVoiceListener: () -> VoiceClickListener?,
        editText: EditText,
        setNoteInfo: (Note) -> Unit
    ) {
        // The order matters: any running recording is stopped before the note is stored and a new
        // recording is started.
        Logger.d("voiceNote- record... ")
        editFinish = false
        hideInputMethod(context, editText)
        stopVoice(getVoiceListener)
        setNoteInfo(getNoteInfo())
        // Only a note with no voice folder gets a new one; later recordings reuse it.
        if (TextUtils.isEmpty(getNoteInfo().voiceFolder)) {
            getNoteInfo().voiceFolder = DataUtil.createFolder()
        }
        // If the binding was reclaimed, no recording starts and no span is added.
        val previewBinding = binding.get()
        previewBinding?.run {
            // Posting the visibility change applies it on a later pass of the UI loop, after the
            // current focus and keyboard changes.
            previewBinding.editContent.post { previewBinding.editActivityBottomRecordVoice.visibility = View.VISIBLE }
            previewBinding.editBottomBarPortrait.root.visibility = View.GONE
            previewBinding.editBottomBarPhone.root.visibility = View.GONE

            // These title-bar buttons stay disabled until onStopVoice enables them again.
            previewBinding.titleActivityEditLayout.editActivityBottomLl.editActivityIvCheck.isEnabled =
                false
            previewBinding.titleActivityEditLayout.editActivityBottomLl.editActivityIvPic.isEnabled = false
            previewBinding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.isEnabled =
                false
            previewBinding.titleActivityEditLayout.editActivityBottomLl.editActivityIvUndo.isEnabled = false
            previewBinding.titleActivityEditLayout.editActivityBottomLl.editActivityIvRedo.isEnabled = false

            previewBinding.noteTitle.allowKeyboardShow(false)
            previewBinding.editContent.allowKeyboardShow(false)

            PreviewFragment.focusEditText(previewBinding.editContent, false)
            PreviewFragment.focusEditText(previewBinding.noteTitle, false)

            //开始录制
            val voiceName = DataUtil.createVoiceName(context)
            // The audio file goes into the folder derived from the note's voiceFolder under the
            // name also given to the span, which ties the span to that file.
            val voicePath = DataUtil.getImageFolderPath(context, getNoteInfo().voiceFolder)
            Logger.d("voiceNote-record : voicePath = $voicePath --- voiceName = $voiceName")
            previewBinding.editActivityBottomRecordVoice.startVoice(voicePath, voiceName)
            //添加录音空间
            addNoneVoiceSpan(voiceName, getNoteInfo)
        }

    }

    /**
     * 添加空白录音控件
     */
    private fun addNoneVoiceSpan(voiceName: String, getNoteInfo: () -> Note) {
        //添加到控件
        mVoiceSpan = VoiceSpan()
        mVoiceSpan!!.fileName = voiceName
        mVoiceSpan!!.folder = getNoteInfo().voiceFolder
        binding.get()?.let {
            setNewSpan(mVoiceSpan!!, it.editContent)
        }
    }

    /**
     * 停止录音
     */
    fun stopVoice(getVoiceListener: () -> VoiceClickListener?) {
        Logger.d("voiceNote- stopVoice")
        // The record button is stopped only when it is visible, which is how this code tells that
        // a recording is running. The external listener is told to stop in every case, and it may
        // be null.
        val previewBinding = binding.get()
        previewBinding?.run {
            previewBinding.editContent.isFocusable = true
            if (previewBinding.editActivityBottomRecordVoice.visibility == View.VISIBLE) {
                previewBinding.editActivityBottomRecordVoice.stopVoice()
            }
        }
        getVoiceListener()?.stopVoice()

    }

    /**
     * 添加语音空间
     *
     * @param activity ：Activity
     */
    fun addVoice(
        activity: Activity,
        getNoteInfo: () -> Note,
        getVoiceListener: () -> VoiceClickListener?,
        editText: EditText,
        setNoteInfo: (Note) -> Unit
    ) {
        // Goes straight to record, passing the activity as the context.
        Logger.d("voiceNote- addVoice... ")
        record(activity, getNoteInfo, getVoiceListener, editText, setNoteInfo)
    }


}
