package com.syteza.notes.main.converter

import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned

import com.syteza.notes.main.ui.edit.spans.TodoSpan
import com.syteza.notes.utils.Logger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ConvertJson2TextSpan(private val json: String) {
    /**
     * Filled in order by setLineText; secondLineText gains the "..." suffix once the preview is
     * cut short.
     */
    var firstLineText: String? = null
    var secondLineText: String? = null
    /**
     * Set together with the ellipsis; shortConvert stops reading further entries once it is true.
     */
    var haveThirdLine = false
    private var isLineOverLimit = false
    private var isAddEllipse = false
    private val builder: SpannableStringBuilder = SpannableStringBuilder()
    /**
     * Caps the number of entries before the ellipsis applies, and its half is the starting limit
     * on plain-text line indices.
     */
    private val shortConvertLength: Int = 4
    val todoSpanStatus: ArrayList<Boolean?> = ArrayList<Boolean?>()

    fun shortConvert(): Spannable {
        // Only logs a warning; the conversion still runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.w("convert json2span is expensive, run on worker thread is recommended!")
        }
        resetData()
        try {
            val list = JSONArray(json)
            for (i in 0..<list.length()) {
                val obj = list.get(i)
                if (obj !is JSONObject) {
                    continue
                }
                if (haveThirdLine) {
                    break
                }
                when (obj.getInt("type")) {
                    ConvertContract.TYPE_PLAIN -> {
                        val str = obj.getString("text")
                        val split = str.split("\n")
                        // 空行和占位符不计入显示行数，每跳过一行就多读取一行
                        var maxLineIndex = shortConvertLength / 2
                        for (index in split.indices) {
                            if (index > maxLineIndex) {
                                break
                            }
                            val line = split[index]
                            if (line.isEmpty() || line == "\ufffc") {
                                ++maxLineIndex
                                continue
                            }

                            todoSpanStatus.add(null)
                            builder.append(line)
                            setLineText(line, false)
                        }

                        if (split.size > maxLineIndex) {
                            isLineOverLimit = true
                        }
                    }

                    ConvertContract.TYPE_TODO -> {
                        todoSpanStatus.add(obj.getBoolean("check"))
                        val str = obj.getString("text")
                        builder.append(str)
                        setLineText(str, false)
                    }
                }
            }

            // If no plain text overflowed, the preview still counts as over the limit when the
            // array holds more than 4 entries.
            if (!isLineOverLimit) {
                Logger.d("jsonArray length: ${list.length()}")
                isLineOverLimit = list.length() > shortConvertLength
            }

            // Adds the ellipsis only if setLineText has not already added it.
            if (isLineOverLimit && !isAddEllipse) {
                setLineText("", true)
            }
        } catch (exception: Exception) {
            Logger.e("convert() error :: ${exception.message}")
        }
        return builder
    }

    private fun parseTodo(jsonObject: JSONObject): Spannable {
        try {
            val todoStatus = jsonObject.getBoolean("check")
            val text = jsonObject.getString("text")
            return SpannableString(text)
                .apply {
                    TodoSpan(todoStatus).set(
                        this,
                        0,
                        text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
        } catch (e: JSONException) {
            Logger.e("JSONException:$e")
            return SpannableString("")
        }
    }

    /**
     * The third non-ellipsis line is never stored; it only adds "..." to the second line. The
     * ellipsis path first makes a null second line empty, so the result is at least "...".
     */
    private fun setLineText(text: String, isEllipse: Boolean) {
        if (isEllipse) {
            // 经过这里一定是因为超过限制行数
            if (secondLineText.isNullOrEmpty()) {
                secondLineText = ""
            }
            secondLineText += "..."
            isAddEllipse = true
            haveThirdLine = true
            return
        }

        if (firstLineText.isNullOrEmpty()) {
            firstLineText = text
            return
        }

        if (secondLineText.isNullOrEmpty()) {
            secondLineText = text
            return
        }

        secondLineText += "..."
        isAddEllipse = true
        haveThirdLine = true
    }

    /**
     * Only entries 0 and 1 are shown. Later blank entries are skipped, and the first later
     * non-blank one adds the ellipsis and stops. For ["x","y","","z"], the lines are "x" and
     * "y...". Unlike shortConvert, only JSONException is caught here.
     */
    fun shortConvertAiNote(): Spannable {
        resetData()
        try {
            val list = JSONArray(json)
            for (i in 0 until list.length()) {
                val jsonObject = list[i]
                if (jsonObject is JSONObject) {
                    val text = jsonObject.getString("rawText")
                    if (i > 1 && text.isNotBlank()) {
                        setLineText("", true)
                        break
                    }

                    if (i <= 1) {
                        todoSpanStatus.add(null)
                        builder.append(text)
                        setLineText(text, false)
                    }
                }
            }
        } catch (e: JSONException) {
            Logger.e("shortConvertAiNote exception: ${e.message}")
        }
        return builder
    }

    /**
     * The Spannable that callers receive is this same builder, so the next convert call empties it
     * and refills it.
     */
    private fun resetData() {
        firstLineText = null
        secondLineText = null
        haveThirdLine = false
        isLineOverLimit = false
        isAddEllipse = false
        todoSpanStatus.clear()
        builder.clear()
    }
}
