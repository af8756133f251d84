/*
 * Removes a voice span from the note editor. It clears the span's editing flag and deletes the
 * span's text, plus the recognition result after it when asked. It then takes the editor out of
 * image-editing mode.
 */
package com.syteza.notes.main.ui.edit

import android.text.Editable
import android.text.Spanned

import com.syteza.notes.main.ui.edit.spans.VoiceSpan
import com.syteza.notes.main.widget.NotesEditText
import com.syteza.notes.utils.Logger

object VoiceEditHelper {

    /**
     * Logs and returns with no change when either argument is null.
     */
    fun deleteVoiceSpan(voiceSpan: VoiceSpan?, editor: NotesEditText?, isHasResult: Boolean) {
        if (voiceSpan == null || editor == null) {
            Logger.e("deleteVoiceSpan: clickedImageSpan or editor is null, delete ImageSpan failed")
            return
        }
        voiceSpan.isEditing = false
        val result : String = voiceSpan.result ?: ""
        val spannableText: Editable? = editor.getText()
        if (spannableText != null) {
            val start = spannableText.getSpanStart(voiceSpan)
            val end = spannableText.getSpanEnd(voiceSpan)
            spannableText.removeSpan(voiceSpan)
            // Re-attaching with exclusive flags lets a SpannableStringBuilder-style Editable drop
            // the span once the delete below empties its range.
            spannableText.setSpan(voiceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Example: span at 3..4 with result "hello" deletes 3..10, which is the span's text,
            // five result characters and one more.
            val newendPosition = if (isHasResult) {
                // 同时删除识别结果及其后的换行符
                end + result.length + 1
            } else {
                end
            }
            spannableText.delete(start, newendPosition)
        }
        editor.setIsImageEditing(false)
    }
}
