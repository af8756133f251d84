/*
 * Reads a memo document page by page and flattens it into one ordered list for display and ink
 * replay. getData loads each page and dispatches on its type. Type 1 pages add one image entry per
 * image stroke, and type 2 pages add one text entry per text stroke. Type 0 or 4 pages add a
 * single stroke group holding every non-empty stroke, with times made relative to each stroke's
 * first point. Along the way getData records vertical bounds in three fields that parsingText also
 * reads, and returns them with the list and the image total in a MemoBean. Nothing resets those
 * fields, so a second getData on the same instance starts from the first call's values.
 */
package com.prinenor.data

import android.content.Context
import android.widget.TextView
import com.prinenor.data.bean.MemoBean
import com.prinenor.data.bean.MemoInkBean
import com.prinenor.data.bean.MemoListBean
import kotlin.math.abs

/**
 * 数据解析
 */
class MemoParsingUtil {
    /**
     * In both min fields, -1 means not yet set. textMinY also takes -2 when an image page came
     * before any ink page and 0 when one came after, and either value stops parsingText from
     * computing it.
     */
    private var graffitiMaxY = 0F
    private var textMinY = -1F
    private var graffitiMinY = -1F

    /**
     * 处理图片
     */
    private fun parsingImage(page: Page, listBean: MutableList<MemoListBean>): Int {
        var count = 0
        // Each image entry takes its width and height from the last point of the image stroke, so
        // a stroke with no points gives 0 by 0.
        for (image in page.getStrokes(2)) {
            InkLog.debug("parsingImage", "图片： " + (image.data?.path ?: "") + "")
            var imageW = 0f
            var imageH = 0f
            image.points.forEachIndexed { index, inkPoint ->
                InkLog.debug("parsingImage", "图片：  width:" + inkPoint.y + "  height:" + inkPoint.x)
                imageW = inkPoint.x
                imageH = inkPoint.y
            }
            listBean.add(MemoListBean().apply {
                type = page.type
                path = image.data?.path ?: ""
                width = imageW
                height = imageH
            })
            count++
        }
        return count
    }

    /**
     * 处理文本
     */
    private fun parsingText(
        context: Context,
        page: Page,
        listBean: MutableList<MemoListBean>,
        texts: List<Stroke>,
    ) {
        for (t in texts) {
            InkLog.debug("parsingText", "文本： " + t.data.text)
            val text = t.data.text.toString()
            // The text offset is computed at most once, and only when four things hold: textMinY
            // is still negative, it is not -2, an ink page has already been seen, and the text
            // begins with a zero-width space and a newline.
            if (0 > textMinY) {
                if (textMinY == -2f) {

                } else if (graffitiMinY != -1F) {
                    //找点 确定顶部是从图片开始还是文字开始,限制在涂鸭下方
                    if (text.startsWith("\u200B\n")) {
                        var num = 0
                        val textView = TextView(context)
                        run breaking@{
                            // 35 is converted from pixels to sp, so this measuring view matches
                            // the 35px text that MemoView draws.
                            val size = 35 / context.resources.displayMetrics.scaledDensity + 0.5F
                            textView.textSize = size
                            var start = 0
                            while (start < text.length) {
                                var end = start + 2
                                if (end > text.length) {
                                    end = text.length
                                }
                                var txt = text.substring(start, end)
                                InkLog.error(
                                    "parsingText",
                                    "${text.length}" + " ____ " + start + "  " + "${end}" + "   __" + txt + "__"
                                )
                                if ("\u200B\n" != txt && "\u200B" == txt) {
                                    InkLog.error("parsingText", "顶部有空格情况，图片开始")
                                    num = start / 2 + 1
                                    return@breaking
                                } else if ("\u200B\n" != txt && txt.isNotEmpty()) {
                                    InkLog.error("parsingText", "顶部是文字，头部有空格")
                                    num = start / 2
                                    return@breaking
                                }
                                start += 2
                            }
                        }
                        // The offset is the gap between the font's top and ascent, plus num line
                        // heights, plus the extra line spacing. A result of zero or more stops
                        // recomputation for later text strokes.
                        val t = abs(textView.paint.fontMetrics.top) - abs(textView.paint.fontMetrics.ascent)
                        textMinY = t + textView.lineHeight * num + textView.lineSpacingExtra
                    }
                }
            }
            // The text entry is added whether or not the offset was computed.
            listBean.add(MemoListBean().apply {
                type = page.type
                this.text = text
            })
        }
    }

    /**
     * 处理笔迹、
     */
    private fun parsingInk(listBean: MutableList<MemoListBean>, inks: List<Stroke>) {
        // Builds one stroke group per ink page. The group is added even when every stroke is
        // skipped as empty, so a page can yield a group with no strokes.
        val memoListBean = MemoListBean().apply {
            type = 4
        }
        for (ink in inks) {
            val size = ink.points.size.toLong()
            if (size <= 0) continue
            val x: MutableList<Float> = ArrayList()
            val y: MutableList<Float> = ArrayList()
            val pressure: MutableList<Float> = ArrayList()
            val time: MutableList<Long> = ArrayList()
            for (inkPoint in ink.points) {
                x.add(inkPoint.x)
                y.add(inkPoint.y)
                pressure.add(inkPoint.pressure)
                // Times become offsets from the stroke's first point, so 1000, 1016, 1033 become
                // 0, 16, 33.
                time.add(inkPoint.time - ink.points[0].time)
            }
            memoListBean.ink.add(MemoInkBean().apply {
                this.x = x
                this.y = y
                this.pressure = pressure
                this.time = time
                // Color, size and type come from the first point only, so the whole stroke is
                // styled like that point.
                color = ink.points[0].color
                this.size = ink.points[0].size
                type = ink.points[0].type
            })
        }
        listBean.add(memoListBean)
    }


    /**
     * 返回数据
     */
    fun getData(context: Context, key: String): MemoBean {
        InkLog.debug("getData", "数据解析开始")
        val data: MemoDocument = MemoDocumentFile(context, key)
        val listBean = mutableListOf<MemoListBean>()
        var imageCount = 0
        val count: Int = data.pageCount
        for (i in 0 until count) {
            var page = data.getPage(i)
            page.load(page)
            // Image pages fix textMinY before any text is measured: -2 if no ink page has been
            // seen yet, 0 if one has.
            if (page.type == 1) {
                if (graffitiMinY == -1F && textMinY == -1F) {
                    textMinY = -2f
                }
                if (graffitiMinY != -1F && textMinY == -1F) {
                    textMinY = 0f

                }
                imageCount += parsingImage(page, listBean)
            } else if (page.type == 2) {
                var texts = page.getStrokes(4)
                if (texts.size > 0) {
                    parsingText(context, page, listBean, texts)
                }
            } else if (page.type == 4 || page.type == 0) {
                // graffitiMinY keeps the first ink page's height, while graffitiMaxY is
                // overwritten by each ink page's width, so the last ink page wins.
                if (graffitiMinY == -1F) {
                    graffitiMinY = page.height
                }
                graffitiMaxY = page.width
                var inks = page.getStrokes(32)
                if (inks.size > 0) {
                    parsingInk(listBean, inks)
                }
            }
        }
        return MemoBean().apply {
            listInk = listBean
            this.textMinY = this@MemoParsingUtil.textMinY
            this.graffitiMinY = this@MemoParsingUtil.graffitiMinY
            this.graffitiMaxY = this@MemoParsingUtil.graffitiMaxY
            this.imageCount = imageCount
        }
    }
}
