/*
 * Replays parsed handwriting into an ink editor. drawMemo reads only the first list entry, which
 * must be a type 4 stroke group, and walks its strokes in order. It sets the pen style whenever a
 * stroke's color, type or size differs from the stroke before. It then hands each stroke to
 * drawLine as one batch of pointer events, using the stroke's index as its pointer id. The count
 * field adds up the points drawn for the log; it is only ever increased, so it keeps growing
 * across calls on one instance.
 */
package com.prinenor.data

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.prinenor.data.bean.MemoInkBean
import com.prinenor.data.bean.MemoListBean
import com.evtatec.iink.Editor
import com.evtatec.iink.PointerEvent
import com.evtatec.iink.PointerEventType
import com.evtatec.iink.PointerTool
import com.evtatec.iink.PointerType

class MemoExportUtils {
    private var count = 0;

    /**
     * 设置画笔格式
     */
    private fun setStyle(bean: MemoInkBean, editor: Editor?, isAIOrShareMode: Boolean) {
        val color: String
        // In AI or share mode the stroke color's HSL lightness is mirrored while hue and
        // saturation stay the same, so black 000000 (lightness 0) becomes lightness 1 and prints
        // as #ffffff.
        if (isAIOrShareMode) {
            val parsedColor = Color.parseColor("#${bean.color}")
            var hsl: FloatArray = FloatArray(3);
            ColorUtils.colorToHSL(parsedColor, hsl)
            hsl[2] = 1 - hsl[2]

            // Masking with 0xffffff drops the alpha byte, so the result is always six hex digits
            // and the style strings below can append their own two-digit alpha.
            color = String.format(
                "#%06x", ColorUtils.HSLToColor(hsl) and 0xffffff
            )
        } else {
            color = "#${bean.color}"
        }
        InkLog.debug("setStyle", "${bean.color}    $color")

        // Width is the stored size scaled down: for type 1, size 30 gives 2.0, and type 4 divides
        // by 12 instead, so size 30 gives 2.5. Types other than 1 and 4 leave the editor's current
        // tool style unchanged.
        val width = (bean.size / 15)
        val type = bean.type;
        if (type == 1) {
            val style: String =
                "color: ${color}FF; -myscript-pen-width: $width;-myscript-pen-brush: FeltPen  "
            // With a null editor the ?. calls skip both style steps, so only the log line has any
            // effect.
            editor?.toolController?.setToolStyle(PointerTool.PEN, style)
            editor?.toolController?.setToolForType(PointerType.PEN, PointerTool.PEN)
        } else if (type == 4) {
            var width = (bean.size / 12)
            val style: String =
                "color: ${color}99; -myscript-pen-width: $width;-myscript-pen-brush: Qalam  "
            editor?.toolController?.setToolStyle(PointerTool.PEN, style)
            editor?.toolController?.setToolForType(PointerType.PEN, PointerTool.PEN)
        }

    }

    /**
     * Expects the color without its leading #. Type 1 divides the width by 10, while type 4
     * divides it by 12 (strokeWidth 24 gives 2.0) and styles the highlighter tool, mapping pen
     * input to it instead of to the pen.
     */
    private fun setStyle(editor: Editor, type: Int, color: String, strokeWidth: Double) {
        when (type) {
            1 -> {
                val width = (strokeWidth / 10)
                val style: String =
                    "color: #${color}FF; -myscript-pen-width: $width;-myscript-pen-brush: FeltPen  "
                InkLog.debug("setStyle", "style : $style")

                editor.toolController.setToolStyle(PointerTool.PEN, style)
                editor.toolController.setToolForType(PointerType.PEN, PointerTool.PEN)
            }

            4 -> {
                val width = (strokeWidth / 12)
                val style: String =
                    "color: #${color}99; -myscript-pen-width: $width;-myscript-pen-brush: FountainPen  "
                InkLog.debug("setStyle", "style : $style")

                editor.toolController.setToolStyle(PointerTool.HIGHLIGHTER, style)
                editor.toolController.setToolForType(PointerType.PEN, PointerTool.HIGHLIGHTER)
            }
        }
    }

    /**
     * 画单条笔迹
     */
    fun drawLine(ink: MemoInkBean, pointerId: Int, editor: Editor?) {
        val x: List<Float> = ink.x
        val y: List<Float> = ink.y
        val time: List<Long> = ink.time
        val pressure: List<Float> = ink.pressure

        // Builds one event per point. x, y, time and pressure must all be the same length or
        // indexing throws. A single point yields a DOWN and an UP event at the same place.
        val eventCount = if (x.size == 1) 2 else x.size
        val pointArray: Array<PointerEvent> =
            Array(eventCount, { i -> com.evtatec.iink.PointerEvent() })
        for (i in 0 until eventCount) {
            // p clamps the index so the extra UP event of a one-point stroke reuses point 0; for
            // longer strokes p equals i, and three points give DOWN, MOVE, UP.
            val p = minOf(i, x.size - 1)
            pointArray[i].eventType = if (i == 0) {
                PointerEventType.DOWN
            } else if (i == eventCount - 1) {
                PointerEventType.UP
            } else {
                PointerEventType.MOVE
            }
            pointArray[i].x = x[p]
            pointArray[i].y = y[p]
            pointArray[i].t = time[p]
            pointArray[i].f = pressure[p]
            pointArray[i].pointerType = PointerType.PEN;
            pointArray[i].pointerId = pointerId
        }
        // Adds stored points, not events, so a one-point stroke counts 1 even though it sends 2
        // events.
        count += x.size
        editor?.pointerEvents(pointArray, false)

    }

    /**
     * 画所有线
     */
    fun drawMemo(listBean: List<MemoListBean>?, editor: Editor?, isAIOrShareMode: Boolean) {
        // Returns without drawing on a null or empty list or when the first entry is not a stroke
        // group; entries after the first are never read.
        listBean ?: return
        if (listBean.isEmpty()) return
        if (listBean[0].type != 4) {
            return
        }
        var ink: List<MemoInkBean> = listBean[0].ink
        var lastColor = ""
        var lastWidth = 0F
        var lastType = 0
        for (i in 0 until ink.size) {
            val bean = ink[i]
            // A style set here stays on the editor for the strokes that follow, until the color,
            // type or size changes again.
            if (lastColor != bean.color || lastType != bean.type || lastWidth != bean.size) {
                setStyle(bean, editor, isAIOrShareMode)
            }
            lastColor = bean.color
            lastWidth = bean.size
            lastType = bean.type
            // The loop index doubles as the pointer id, so each stroke in the memo gets a distinct
            // id.
            drawLine(bean, i, editor)
        }
        InkLog.debug("drawMemo", "导入 笔迹${ink.size}条，坐标${count}个")
    }
}
