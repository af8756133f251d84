/*
 * Shows the text and image entries of a parsed memo as a vertical stack and reports once when it
 * is ready. setData clears the children, then adds a fixed-width TextView for each type 2 entry
 * and an ImageView for each type 1 entry, starting an asynchronous load for each image. Entries of
 * other types are not drawn here. imageCount starts at the memo's image total and drops on every
 * load success or failure, and displayCompletion fires the callback when it reaches zero or below.
 * Content is laid out at resourceW pixels wide, and onMeasure scales the whole view to the
 * measured width.
 */
package com.prinenor.data

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.prinenor.data.bean.MemoBean
import com.prinenor.data.bean.MemoListBean
import com.prinenor.data.interfaces.MemoDisplayCallBack
import java.io.File

class MemoView(context: Context, att: AttributeSet) : LinearLayout(context, att) {
    private var imageCount: Int = 0
    private var memoBean: MemoBean? = null
    private var resourceW = 0;
    private val topPadding: Float = 25f
    /**
     * Only ever set to false, so the completion callback runs at most once for the life of the
     * view, even across later setData calls.
     */
    private var isNotCompletion = true

    init {
        //设置垂直布局
        orientation = VERTICAL
        // The 25px top padding matches topPadding, the pivot that setScale uses, so scaling keeps
        // the padded top edge in place.
        val top = 25
        setPadding(0, top, 0, 0)
        clipChildren = false;
        clipToPadding = false;
    }

    /**
     * 按数据依次添加文本和图片视图
     */
    fun setData(
        memoBean: MemoBean?,
        resourceW: Int,
        isAIOrShareMode: Boolean,
        callBack: MemoDisplayCallBack,
    ) {
        this.resourceW = resourceW
        this.memoBean = memoBean;
        removeAllViews()
        val size = memoBean?.listInk?.size
        InkLog.debug("MemoView", "size  $size")
        val listInk = memoBean?.listInk
        imageCount = memoBean?.imageCount ?: 0
        listInk?.forEach {
            run {
                when (it.type) {
                    1 -> {
                        addImageView(it.path, it.width, it.height, callBack)
                        InkLog.debug("MemoView", it.path)
                    }

                    2 -> {
                        addTextView(isAIOrShareMode, it.text)
                        InkLog.debug("MemoView", it.text)
                    }
                }
            }
        }
        // With no images, imageCount is already 0 here and the callback fires before setData
        // returns; otherwise it fires from the listener of the last image to finish loading.
        displayCompletion(callBack)
        InkLog.debug("MemoView", "setData end")
    }

    private fun addTextView(isAIOrShareMode: Boolean, text: String) {
        val textView = TextView(context)
        textView.setTextColor(
            if (isAIOrShareMode) {
                Color.WHITE
            } else {
                Color.BLACK
            }
        )
        textView.text = text
        // Text uses a fixed 1000px width and a 35px size with no extra line spacing.
        val textWidth = 1000
        val size = 35F
        InkLog.debug("MemoView", "width $textWidth  size :$size")
        textView.setTextSize(COMPLEX_UNIT_PX, size);
        textView.setLineSpacing(0f, 1.0f)
        val textLay = LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.layoutParams = textLay
        addView(textView)
        InkLog.debug(
            "MemoView,",
            "textView " + textView.textSize + "  " + textView.lineHeight + "  " + textView.lineSpacingExtra
        )
    }

    private fun addImageView(
        path: String,
        width: Float,
        height: Float,
        displayCallBack: MemoDisplayCallBack,
    ) {
        // Keeps everything after the 17-character marker folder name and rebuilds the path under
        // this app's data directory. If the marker is absent, indexOf gives -1 and the copy starts
        // at index 16.
        val substring = path.substring(path.indexOf("K-LePenCanvas2Ent") + 17, path.length)
        var imageView: ImageView? = ImageView(context)
        // The layout size and the decode size both use the stored width and height, truncated to
        // whole pixels.
        imageView!!.layoutParams = LayoutParams(width.toInt(), height.toInt())
        addView(imageView)
        Glide.with(context).load(File("${context.dataDir}/styluspen/files/K-LePenCanvas2Ent" + substring))
            .override(width.toInt(), height.toInt())
            .diskCacheStrategy(
                DiskCacheStrategy.NONE
            )
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Success and failure both count down, so a missing file still lets completion
                    // fire. Returning false leaves Glide's normal handling of the result on the
                    // view in place.
                    imageCount -= 1
                    displayCompletion(displayCallBack)
                    InkLog.debug("MemoView", "onResourceReady")
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    imageCount -= 1
                    displayCompletion(displayCallBack)
                    InkLog.debug("MemoView", "onLoadFailed")
                    return false
                }
            })
            .into(imageView)
    }

    private fun displayCompletion(displayCallBack: MemoDisplayCallBack) {
        if (imageCount <= 0 && isNotCompletion) {
            isNotCompletion = false
            displayCallBack.displayCompletion()
            InkLog.debug("MemoView", "displayCompletion")
        }
    }

    private fun setScale(w: Int) {
        if (w > 0 && resourceW != 0) {
            pivotX = 0f
            pivotY = topPadding

            // Scale is the measured width over the layout width, so 500 over a resourceW of 1000
            // gives 0.5. The pivot (0, topPadding) keeps the left edge and the padded top line
            // fixed, and a zero width or unset resourceW leaves the scale untouched.
            val scale = (w * 1f) / resourceW
            InkLog.debug("MemoView", " setScale scaleX  $scale  $resourceW")
            scaleX = scale
            scaleY = scale
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Scaling changes only how the view is drawn, not its measured size, so children are still
        // laid out at full width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        InkLog.debug("MemoView", "onMeasure  $measuredWidth ")
        setScale(measuredWidth)
    }
}
