/*
 * Turns a note's JSON entries into one styled text. Each entry's spoken text goes on its own line,
 * with an image placeholder for the speaker in front of it, and any translation goes on the next
 * line in another color. createAINotesText walks the entries while keeping startIndex equal to the
 * length of the text built so far. It records each appended range as a StyleMarker and applies the
 * colors only after the loop ends.
 */
package com.syteza.notes.levoice

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.res.ResourcesCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syteza.notes.levoice.spans.CenteredImageSpan
import com.syteza.notes.levoice.spans.NumberSpan
import com.syteza.notes.utils.AssetsUtils
import com.syteza.notes.utils.SystemProps
import java.lang.reflect.Type

class AINotesTextHelper {

    fun createAINotesText(context: Context, data: String): SpannableStringBuilder {
        val fullText = SpannableStringBuilder()
        // Each marker is a half-open range in fullText plus a flag for translation text, and that
        // flag later picks its color.
        val styleMarker = ArrayList<StyleMarker>()
        val images = ArrayList<CenteredImageSpan>()
        val aiNotesdataList: ArrayList<AINotesData>? = AINotesHelper.readAINotesData(data)

        if (aiNotesdataList != null) {
            val count = aiNotesdataList.size
            // After each entry, startIndex equals fullText.length. Take {Hi, speaker 1} followed
            // by {Yo, translation Ok}. The first entry gives length 3 and a speaker span [0,1).
            // The second gives a marker (3,6), and its translation gives a marker (6,9,true).
            var startIndex = 0
            for (i in 0 until count) {
                var mImageSpan: CenteredImageSpan? = null
                val numberSpan = NumberSpan(context)
                var noteDataText = aiNotesdataList.get(i).rawText
                // The leading newline is left out only while startIndex is 0. An empty first
                // rawText without a speaker keeps startIndex at 0, so the next entry also starts
                // without a newline.
                if (noteDataText != null) {
                    //匹配出说话人和文本的第一次换行
                    if(startIndex == 0) {
                        if (aiNotesdataList.get(i).speaker != null && aiNotesdataList.get(i).speaker != "") {
                            fullText.append("\uFFFC" + noteDataText)
                            // The speaker string picks the image that is drawn over the object
                            // replacement character.
                            mImageSpan = numberSpan.getNumberSpan(aiNotesdataList.get(i).speaker!!)
                            //添加样式
                            styleMarker.add(StyleMarker(startIndex, fullText.length, false))
                            //和换行的""+1 ; 因为noteDataText是一个拼接起来的字符串，漏了"\uFFFC"，所以要长度要-1
                            startIndex++
                        } else {
                            fullText.append(noteDataText)
                            //添加样式
                            styleMarker.add(StyleMarker(startIndex, fullText.length, false))
                        }
                    } else {
                        if (aiNotesdataList.get(i).speaker != null && aiNotesdataList.get(i).speaker != "") {
                            // startIndex moves by 2 here to pass both the newline and the
                            // placeholder, so startIndex-1 below points at the placeholder.
                            fullText.append("\n\uFFFC" + noteDataText)
                            mImageSpan = numberSpan.getNumberSpan(aiNotesdataList.get(i).speaker!!)
                            //添加样式
                            styleMarker.add(StyleMarker(startIndex, fullText.length, false))
                            //和换行的""+1 ; 因为noteDataText是一个拼接起来的字符串，漏了"\uFFFC"，所以要长度要-1
                            startIndex += 2
                        } else {
                            fullText.append("\n" + noteDataText)
                            //添加样式
                            styleMarker.add(StyleMarker(startIndex, fullText.length, false))
                            startIndex++
                        }
                    }
                    if (aiNotesdataList.get(i).speaker != null && aiNotesdataList.get(i).speaker != "") {
                        fullText.setSpan(mImageSpan, startIndex-1, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    // Brings startIndex back in step with fullText.length.
                    startIndex += noteDataText.length
                }

                //匹配出翻译文本的第二次换行
                if(aiNotesdataList.get(i).translate != null && aiNotesdataList.get(i).translate != "") {
                    // A translation is added even when rawText is null; it goes on its own line
                    // and is marked as translated.
                    fullText.append("\n" + aiNotesdataList.get(i).translate)
                    styleMarker.add(StyleMarker(startIndex, fullText.length, true))
                    startIndex += 1 + aiNotesdataList.get(i).translate!!.length
                }
                // Pad products get an extra line break after each entry, which the next entry's
                // leading newline turns into a blank line.
                if (SystemProps.isPadProduct()) {
                    fullText.append("\n")
                    startIndex++
                }
            }
            //添加style
            for (style in styleMarker) {
                // Markers start at the newline before their text, so each color span also covers
                // that newline.
                if (style.translated) {
                    fullText.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(context.resources, R.color.ai_notes_text_color, null)), style.start, style.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else
                    fullText.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(context.resources, R.color.ai_notes_title_text_black_color, null)), style.start, style.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return fullText
    }

    private fun readTestInput(context: Context): ArrayList<AINotesData> {
        val type: Type = object : TypeToken<ArrayList<AINotesData?>?>() {}.type
        val json = AssetsUtils.loadJsonFromAsset(context, "json/mockAINotesData.json")
        // Unlike readAINotesData, this parse has no catch, so bad asset JSON throws to the caller.
        return Gson().fromJson<ArrayList<AINotesData>>(json, type)
    }

    /**
     * translate: 1 第二次匹配文本; 0 其他
     */
    internal inner class StyleMarker(var start: Int, var end: Int, var translated: Boolean)
}
