/*
 * Shows one memo note inside a FrameLayout by inflating a layout that holds a stylus doodle view
 * and a MemoView. drawView must be called first and picks a path. If the note's first ink item has
 * type 4, the doodle path sizes the stylus view, makes a new engine folder with a content package
 * and part, draws the ink, and then draws the memo data. Otherwise the stylus view is hidden and
 * only the memo data is drawn. Both paths end in drawData, which clears isLoading after a delay
 * and reports through CallBack. setViewOffset and destroy act on the views that drawView set up.
 */
package com.syteza.notes.main.memo

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.prinenor.data.MemoExportUtils
import com.prinenor.data.MemoView
import com.lenovo.api.stylusdraw.DoodleConfiguration
import com.lenovo.api.stylusdraw.DoodleEditor
import com.lenovo.api.stylusdraw.data.ContentRepository
import com.lenovo.api.stylusdraw.view.DoodleDragScaleView
import com.evtatec.iink.ContentPackage
import com.evtatec.iink.ContentPart
import com.evtatec.iink.Engine
import com.syteza.notes.data.entity.MemoNote
import com.syteza.notes.main.R
import com.syteza.notes.main.ui.MainApplication
import com.syteza.notes.utils.Logger

class MemoAppDataView @JvmOverloads constructor(
    context: Context,
) : FrameLayout(context) {
    private val stylusPadding = 200f
    private var view: View? = null
    private var memoView: MemoView? = null
    private var stylusView: DoodleDragScaleView? = null
    private var contentPackage: ContentPackage? = null
    private var contentPart: ContentPart? = null
    private var memoNote: MemoNote? = null
    private var isLoading = true

    //创建待接管的editor
    var doodleEditor: DoodleEditor? = null
    /**
     * Base folder for ink data; the trailing slash lets setDoodleFolder append a folder name
     * directly.
     */
    private val filePath by lazy {
        "${MainApplication.getInstance().filesDir}/images/"
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Once loading has finished, a configuration change marks the note as loading again;
        // during the first load the note is left alone.
        if (!isLoading)
            memoNote?.apply { loading = true }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (!isLoading)
            memoNote?.apply { loading = true }
        // The base call and log only run after loading has finished, with a note set and a
        // previous height above zero.
        if (oldh > 0 && memoNote != null && !isLoading) {
            super.onSizeChanged(w, h, oldw, oldh)
            Logger.d("MemoAppDataView onSizeChanged  ")
        }
    }

    fun drawView(memoNote: MemoNote?, startImportTime: Long?, callBack: CallBack) {
        this.memoNote = memoNote
        view = LayoutInflater.from(context).inflate(R.layout.view_memo_data, this)
        stylusView = view?.findViewById(R.id.stylus_view)
        stylusView?.doodleInputView?.layerView?.useDirectCanvas = false
        stylusView?.edgeLineDisplay(false, false)
        memoView = view?.findViewById(R.id.memo_view)
        if (isDoodle(memoNote)) {
            setLayoutParams()
            initDoodle(memoNote, startImportTime,callBack)
        } else {
            stylusView?.visibility = GONE
            // Posting defers drawing until memoView has been laid out.
            memoView?.post {
                drawData(memoNote, startImportTime, callBack)
            }
        }

    }

    private fun initDoodle(memoNote: MemoNote?, startImportTime: Long?, callBack: CallBack) {
        Logger.d("initDoodle")
        val engine: Engine = MainApplication.getEngine()
        doodleEditor = DoodleEditor(engine, stylusView?.doodleInputView)
        createDoodlePackage(memoNote, setDoodleFolder(engine))
        // Opening the part and drawing ink wait until the stylus view is laid out, and memo data
        // is drawn only after the ink.
        stylusView?.post {
            doodleEditor?.openPart(contentPart,0f)
            val editorView = stylusView?.doodleInputView?.drawingEditorView
            val listMemo = memoNote?.memoBean?.listInk
            MemoExportUtils().drawMemo(listMemo, editorView?.editor, memoNote?.darkMode ?: false)
            drawData(memoNote, startImportTime, callBack)
        }
    }

    private fun setLayoutParams() {
        // The height is the smallest of three limits. For example, with a max width of 2616,
        // physicsMaxHeight is 24000 and memoryMaxHeight is about 6012.48. A graffitiMaxY of 8000
        // gives an original of 8200, so the height becomes 6012 and is stored as
        // graffitiViewMaxHeight. A null bean gives an original of 200.
        val physicsMaxHeight = (DoodleConfiguration.getViewMaxWidth().toFloat()) / 1308 * 12000
        val memoryMaxHeight: Float = 1.572864E7f / DoodleConfiguration.getViewMaxWidth()
        val original = (memoNote?.memoBean?.graffitiMaxY ?: 0f) + stylusPadding
        val height = minOf(memoryMaxHeight, physicsMaxHeight, original)
        if (height < original) {
            memoNote?.memoBean?.graffitiViewMaxHeight = height.toInt()
        }
        Logger.d(" height:${height}   originalMaxHeight:$original" +
                " memoryMaxHeight:$memoryMaxHeight" +
                " physicsMaxHeight:$physicsMaxHeight")
        stylusView?.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height.toInt()
        )
    }

    fun setViewOffset(doodleOffY: Int) {
        // Clamps the doodle view and scrolls the memo view by the same offset so both stay
        // aligned; after destroy both calls do nothing.
        stylusView?.doodleInputView?.clampView(doodleOffY.toFloat())
        memoView?.scrollY = doodleOffY
        Logger.i("$doodleOffY ")
    }

    private fun setDoodleFolder(engine: Engine): String {
        // The current time in milliseconds names a new folder for each call, and the name is saved
        // on the bean.
        val inkFolder = System.currentTimeMillis().toString()
        memoNote?.memoBean?.myScriptPath = inkFolder
        ContentRepository.getInstance().setEngineDir(engine, filePath + inkFolder)
        return inkFolder
    }

    private fun createDoodlePackage(memoNote: MemoNote?, inkFolder: String) {
        contentPackage = ContentRepository.getInstance().createPackage(inkFolder)
        if (contentPackage != null) {
            Logger.d("createDoodlePackage .myScriptThumbImgPath  = ${memoNote?.memoBean?.myScriptThumbImgPath}  inFolder = $inkFolder")
            // Part 0 is reused only when the package has more than one part; with zero or one
            // part, a new part is created and fetched.
            contentPart = if (contentPackage!!.partCount > 1) {
                contentPackage!!.getPart(0)
            } else ContentRepository.getInstance()
                .getPart(contentPackage, ContentRepository.getInstance().createPart(contentPackage))
            // The part id, not an image path, is stored in this field.
            memoNote?.memoBean?.myScriptThumbImgPath = contentPart?.id
        }
    }

    private fun drawData(memoNote: MemoNote?, startImportTime: Long?, callBack: CallBack) {
        val viewMaxWidth = DoodleConfiguration.getViewMaxWidth()
        memoView?.setData(memoNote?.memoBean,
            viewMaxWidth,
            memoNote?.darkMode ?: false) {
            // The doodle path waits 500 ms and the plain path 100 ms before clearing both loading
            // flags. Clearing them re-enables the size and configuration handling.
            if (isDoodle(memoNote)) {
                stylusView?.postDelayed({
                    isLoading = false
                    memoNote?.loading = false
                    callBack.drawingCompletion(memoNote, startImportTime)
                }, 500)
            } else {
                memoView?.postDelayed({
                    isLoading = false
                    memoNote?.loading = false
                    callBack.drawingCompletion(memoNote, startImportTime)
                }, 100)
            }
        }
    }

    /**
     * A null note, bean or list, or an empty list, gives false and so the plain memo path.
     */
    private fun isDoodle(memoNote: MemoNote?): Boolean = memoNote?.memoBean?.listInk.run {
        this != null && size > 0 && get(0).type == 4
    }

    /**
     * The editor saves before it is destroyed, then the package and part are closed. Nulling the
     * views makes later setViewOffset calls no-ops.
     */
    fun destroy() {
        doodleEditor?.saveFile()
        doodleEditor?.onDestroyEditor()
        contentPackage?.close()
        contentPart?.close()
        memoView?.removeAllViews()
        stylusView?.removeAllViews()
        stylusView = null
        memoView = null
    }

    /**
     * drawingCompletion is called once per drawView after the delay in drawData, with the note and
     * start time that were passed in.
     */
    interface CallBack {
        fun drawingCompletion(memoNote: MemoNote?, startImportTime: Long?)
    }

}
