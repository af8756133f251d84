/*
 * Imports memo notes from an older memo store into the notes database, in stages driven by callers
 * through LiveData. getAllData loads the memo list (or restores a saved list after a failed
 * import), getSingleData parses one memo's content, and the save and slice functions render its
 * views into JPEG slices whose ImageBeans are appended to the memo. splitMemoBean then turns the
 * memo's images, text and graffiti into one or more Note rows, queues oversized images for
 * compression, and signals insertMemoNoteData, after which insertDb writes the collected notes.
 * Every later stage checks scopeJobIsActive and that its importTime equals startTime, so work
 * belonging to an earlier memo stops quietly.
 */
package com.syteza.notes.main.memo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinenor.data.MemoParsingUtil
import com.prinenor.data.bean.ImageBean
import com.prinenor.data.bean.MemoBean
import com.prinenor.data.bean.MemoListBean
import com.lenovo.api.stylusdraw.view.DoodleDragScaleView
import com.syteza.notes.data.entity.MemoNote
import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.data.repository.MemoDbRepository
import com.syteza.notes.data.utils.DataUtil
import com.syteza.notes.main.R
import com.syteza.notes.main.common.global.Constants
import com.syteza.notes.main.converter.ConvertContract
import com.syteza.notes.main.utils.CreateBitmapUtils
import com.syteza.notes.main.utils.ImageUtils
import com.syteza.notes.main.utils.Utils
import com.syteza.notes.utils.DeviceUtils
import com.syteza.notes.utils.FileHelper
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.UriUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import javax.inject.Inject
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the per-import state shared by all stages, so one memo should be processed at a time.
 */
class MemoAppDataViewModel @Inject constructor(
    private val memoRepository: MemoDbRepository?,
    private val noteRepository: DbRepository
) : ViewModel() {
    /**
     * Set to true by getAllData; the launched jobs, getSingleImage, splitMemoBean and
     * compressBigImage return early whenever it is false.
     */
    var scopeJobIsActive: Boolean = false
    /**
     * Number appended to the titles of the extra notes one memo is split into, giving "-1", "-2",
     * and so on.
     */
    private var splitCount: Int = 0
    /**
     * Counted text length already placed in the current note, compared against
     * MemoAppDataUtils.TEXTMAX; reset on every flush.
     */
    private var textNumber: Int = 0
    /**
     * Image entries in the current note, compared against Constants.MAX_IMAGE_NUMBER; reset on
     * every flush.
     */
    private var imageCount: Int = 0
    /**
     * True while handling the last listInk entry of a memo without graffiti, making putImageToJson
     * and putTextToJson flush the note themselves.
     */
    private var isLastData: Boolean = false
    /**
     * Note being filled; the JSON array below becomes its data string when addNoteToList flushes
     * it.
     */
    private var newNote: Note? = null
    private var newNoteJsonArray: JSONArray? = null
    /**
     * Notes completed by addNoteToList for the current memo, written in one call by insertDb.
     */
    var insertDBDataList: ArrayList<Note>? = null
    /**
     * Image file paths that passed the 62914560-byte check and are handed to
     * MemoAppDataUtils.compressImage in compressBigImage.
     */
    var compressImageList: ArrayList<String>? = null
    /**
     * All launched work runs on the IO dispatcher; view drawing is switched to Main explicitly
     * where needed.
     */
    private val scopeJob = CoroutineScope(Dispatchers.IO)
    /**
     * Lets splitImage block its worker thread until the Glide callback on the main thread signals
     * the condition.
     */
    private val lock = ReentrantLock()
    private val condition = lock.newCondition()
    /**
     * Import token set by getSingleData; later stages receive it back as importTime and stop if it
     * no longer matches.
     */
    var startTime: Long? = null
    /**
     * Receives the full memo list from the repository, possibly empty.
     */
    val listDataLiveData: MutableLiveData<List<MemoNote>> by lazy { MutableLiveData<List<MemoNote>>() }
    val singleDataLiveData: MutableLiveData<MemoNote> by lazy { MutableLiveData<MemoNote>() }
    /**
     * Posted true only on the restore path, when the memo list comes from shared preferences
     * instead of the database.
     */
    val singleDataStateLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    /**
     * Posted true when the repository returns null or an empty list.
     */
    val insertDataComplete: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    /**
     * Posted true once splitting and compression of the current memo have finished and its token
     * is still current.
     */
    val insertMemoNoteData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    companion object {
        /**
         * Values of MemoListBean.type handled by splitMemoBean; any other type is skipped.
         */
        const val TYPE_BITMAP = 1
        const val TYPE_TEXT = 2
    }

    /**
     * Resets the collection lists and the active flag before launching, so they are ready before
     * any later stage runs; a null context does nothing.
     */
    fun getAllData(context: Context?) {
        context ?: return
        insertDBDataList = ArrayList()
        compressImageList = ArrayList()
        scopeJobIsActive = true
        scopeJob.launch {
            if (!scopeJobIsActive) {
                return@launch
            }
            // A stored fail flag means an earlier import stopped partway: the saved list and
            // resume index are restored instead of querying the database, and copyFolder is
            // skipped.
            val dataImportFlag = Utils.getIntFromSharedPreferences("data_import_flag", MemoAppDataUtils.MEMO_DATA_IMPORT_FIRST)
            if (dataImportFlag == MemoAppDataUtils.MEMO_DATA_IMPORT_FAIL) {
                Logger.i("get memo data from sp")
                val listJson = Utils.getStringFromSharedPreferences("memoNote_List", null)
                val gson = Gson()
                val listType = object : TypeToken<List<MemoNote>>() {}.type
                MemoAppDataUtils.memoNoteArrayList = gson.fromJson(listJson, listType)
                MemoAppDataUtils.memoNoteIndex = Utils.getIntFromSharedPreferences("memo_note_import_index", MemoAppDataUtils.MEMO_NOTE_IMPORT_FIRST)
                Logger.i("dataImportFlag.memoNoteIndex =  ${MemoAppDataUtils.memoNoteIndex}  memoAppDataUtils.memoNoteArrayList.size =  ${MemoAppDataUtils.memoNoteArrayList.size}")
                singleDataStateLiveData.postValue(true)
                return@launch
            }
            Logger.i("get memo data start")
            val data = memoRepository?.getAll()
            // An empty, non-null list also enters the let block below, so copyFolder runs and an
            // empty list is posted as well.
            if (data.isNullOrEmpty()) {
                insertDataComplete.postValue(true)
            }
            data?.let {
                // Copies the source image folder before the list is published, so the memo images
                // are in place once consumers react to it.
                copyFolder(context)
                Logger.i("get memo data list size ：" + data.size)
                listDataLiveData.postValue(data)
            }
        }
    }

    /**
     * Stamps startTime before launching, which makes this memo the current import and invalidates
     * work carrying an older token.
     */
    fun getSingleData(context: Context?, memoNote: MemoNote?) {
        context ?: return
        memoNote ?: return
        startTime = System.currentTimeMillis()
        Logger.i("startTime = $startTime")
        scopeJob.launch {
            if (!scopeJobIsActive) {
                return@launch
            }
            // Memos with no update time take their creation time instead.
            if (memoNote.updateTime == 0.toLong()) {
                memoNote.updateTime = memoNote.createTime
            }
            val path = memoNote.entPath
            Logger.i("entPath:$path")
            // Only paths containing the "K-LePenCanvas2Ent" marker are parsed; for any other path
            // nothing is posted.
            if (path.contains("K-LePenCanvas2Ent")) {
                // Takes the text after the 17-character marker, dropping the final character; for
                // ".../K-LePenCanvas2Ent/abc/" this gives "/abc".
                val fileName = path.substring(
                    path.indexOf("K-LePenCanvas2Ent") + 17,
                    path.length - 1
                )
                val parsingUtil = MemoParsingUtil()
                memoNote.memoBean = parsingUtil.getData(context, fileName)
                // Cleared before posting, so splitMemoBean treats the memo as having no graffiti
                // unless the path is set again.
                memoNote.memoBean.myScriptPath = ""
                singleDataLiveData.postValue(memoNote)
                Logger.i("get one data, to draw")
            }
        }
    }

    /**
     * Renders the whole doodle view, records its size in the memo and writes it through
     * generateNightModeBitmap; with a null view or a failed render nothing is written and the
     * recorded size is unchanged.
     */
    fun saveTuYaImage(view: DoodleDragScaleView?, memoNote: MemoNote) {
        val bitmap = if (view != null) getBitmapFromView(
            view,
            view.height,
            0f,
            R.color.main_activity_bg
        ) else null
        val myScriptPath = memoNote.memoBean.myScriptPath
        val myScriptThumbImgPath = memoNote.memoBean.myScriptThumbImgPath
        bitmap?.let {
            memoNote.memoBean.graffitiViewHeight = it.height
        }
        bitmap?.let {
            memoNote.memoBean.graffitiViewWidth = it.width
        }
        Logger.i("memoNote.memoBean.graffitiViewWidth = ${memoNote.memoBean.graffitiViewWidth} memoNote.memoBean.graffitiViewHeight = ${memoNote.memoBean.graffitiViewHeight}")
        bitmap?.let { generateNightModeBitmap(it, view?.context, myScriptThumbImgPath, myScriptPath) }
        bitmap?.recycle()
    }

    /**
     * Writes four JPEGs: the rendered bitmap at full and small size, in paths chosen by whether
     * its background is detected as dark, and a color-transformed copy at full and small size, in
     * paths chosen by the night-mode flag (night gives false, day gives true). Small copies come
     * from zoomBitmap with SMALL_WIDTH for both dimensions, and every intermediate bitmap is
     * recycled here; the caller recycles the source.
     */
    private fun generateNightModeBitmap(
        bitmap: Bitmap,
        context: Context?,
        partID: String,
        folder: String
    ) {
        val modeNight = DeviceUtils.isModeNight(context)
        val bitmapBackground = CreateBitmapUtils.bitmapBackground(bitmap)
        Logger.i("bitmapBackground = $bitmapBackground modeNight = $modeNight")
        val path = DataUtil.createIINKImgName(ImageUtils.getImageAbsolutePaths(partID, folder, bitmapBackground))
        Logger.i("path: $path")
        saveBitmapAsJPG(bitmap, path)
        val smallPath =
            DataUtil.createIINKImgName(ImageUtils.getImageAbsoluteSmallPaths(partID, folder, bitmapBackground))
        val smallBitmap = CreateBitmapUtils.zoomBitmap(
            bitmap,
            MemoAppDataUtils.SMALL_WIDTH,
            MemoAppDataUtils.SMALL_WIDTH
        )
        Logger.i("smallPath: $smallPath")
        saveBitmapAsJPG(smallBitmap, smallPath)
        smallBitmap?.recycle()
        val colorTransformBitmap = CreateBitmapUtils.colorTransform(bitmap)
        val bitmapPath = if (modeNight)
            DataUtil.createIINKImgName(ImageUtils.getImageAbsolutePaths(partID, folder, false))
        else
            DataUtil.createIINKImgName(ImageUtils.getImageAbsolutePaths(partID, folder, true))
        Logger.i("bitmapPath: $bitmapPath")
        saveBitmapAsJPG(colorTransformBitmap, bitmapPath)
        val colorTransformSmalBitmap = colorTransformBitmap?.let {
            CreateBitmapUtils.zoomBitmap(
                it,
                MemoAppDataUtils.SMALL_WIDTH,
                MemoAppDataUtils.SMALL_WIDTH
            )
        }
        val smallBitmapPath = if (modeNight)
            DataUtil.createIINKImgName(ImageUtils.getImageAbsoluteSmallPaths(partID, folder, false))
        else
            DataUtil.createIINKImgName(ImageUtils.getImageAbsoluteSmallPaths(partID, folder, true))
        Logger.i("smallBitmapPath: $smallBitmapPath")
        saveBitmapAsJPG(colorTransformSmalBitmap, smallBitmapPath)
        colorTransformBitmap?.recycle()
        colorTransformSmalBitmap?.recycle()
    }

    /**
     * Picks the slice height used by saveImageWork and launches it on the IO scope; a missing root
     * view or a non-positive width stops before anything is launched.
     */
    fun saveImage(
        memoAppView: MemoAppDataView?,
        memoNote: MemoNote?,
        importTime: Long
    ) {
        val view: FrameLayout = memoAppView?.findViewById(R.id.root) ?: return
        if (view.width <= 0) {
            Logger.i("view || view.width error ${view.width}")
            return
        }
        // A slice height proportional to width: a 1308-pixel-wide view gives 12000.
        val physicsMaxHeight = 1.toFloat() * view.width / 1308 * 12000
        // With RGB_565's two bytes per pixel, width times this height is 31457280 pixels, or
        // 62914560 bytes, the same limit saveBitmapAsJPG checks. For width 1308 it is about 24050,
        // so min picks 12000; for width 2000 it is about 15729 against 18349, so the memory bound
        // wins.
        val memoryMaxHeight = 31457280f / view.width
        // 适配不同屏幕宽度，取最小的maxHeight进行切图
        val maxHeight = min(physicsMaxHeight, memoryMaxHeight)
        if (maxHeight <= 0) {
            Logger.i("view || maxHeight error $maxHeight  ${view.width}")
            return
        }
        Logger.i("memoryMaxHeight:$memoryMaxHeight physicsMaxHeight:$physicsMaxHeight maxHeight:$maxHeight ${view.width} ${view.height} ")
        scopeJob.launch {
            // The not-null assertion holds because the root view was found through memoAppView
            // above.
            saveImageWork(memoAppView!!, memoNote, view, this@MemoAppDataViewModel, importTime, maxHeight)
        }
    }

    /**
     * Cuts a content height into full slices of maxHeight plus one shorter remainder. Example:
     * 25000 with maxHeight 12000 gives slices at y 0 and 12000, each 12000 high, and a 1000-high
     * slice at y 24000; for exactly 24000 the remainder is zero and skipped.
     */
    suspend fun noteToImg(
        view: FrameLayout,
        data: MemoNote?,
        importTime: Long,
        currHeight: Float,
        maxHeight: Float
    ) {
        if (currHeight < maxHeight) {
            getSingleImage(view, data, currHeight.toInt(), 0f, importTime)
            return
        }
        val imageCount = currHeight / maxHeight
        Logger.i(" imageCount : $imageCount")
        for (i in 1..imageCount.toInt()) {
            getSingleImage(view, data, maxHeight.toInt(), (i - 1) * maxHeight, importTime)
        }
        // 处理最后一张的裁剪
        val endSingleImgHeight = currHeight - kotlin.math.floor(imageCount) * maxHeight
        val endImageY = currHeight - endSingleImgHeight
        if (endImageY > 0f && endSingleImgHeight > 0f) {
            getSingleImage(view, data, endSingleImgHeight.toInt(), endImageY, importTime)
        }
    }

    /**
     * Slices a scaled doodle: the note height is the larger of graffitiMaxY and the view height,
     * times doodleScale, plus 40. The first slice is captured directly at y 0, and later ones go
     * through moveDoodleSaveImg with the offset applied to the doodle instead of the canvas.
     * Example: maxY 5000, view height 2000, scale 1 and slice 2000 give 5040, so slices at 0 and
     * 2000 plus a 1040-high slice at 4000. With no memo data, both fallbacks are 1.
     */
    suspend fun longDoodleToImg(
        memoAppView: MemoAppDataView?,
        view: FrameLayout,
        data: MemoNote?,
        importTime: Long,
        doodleScale: Float
    ) {
        val maxY = data?.memoBean?.graffitiMaxY ?: 1f
        val singleImgMaxHeight = data?.memoBean?.graffitiViewMaxHeight ?: 1
        val noteMaxHeight = max(maxY, view.height.toFloat()) * doodleScale + 40
        val imageCount = noteMaxHeight / singleImgMaxHeight

        Logger.i(" imageCount : ${imageCount.toInt()}  singleImgMaxHeight:$singleImgMaxHeight   noteMaxHeight:$noteMaxHeight   graffitiMaxY:${data?.memoBean?.graffitiMaxY}")
        getSingleImage(view, data, singleImgMaxHeight, 0f, importTime)
        if (imageCount <= 1) {
            Logger.d("Just one image")
            return
        }
        for (i in 2..imageCount.toInt()) {
            val offsetY = (i - 1) * singleImgMaxHeight
            moveDoodleSaveImg(memoAppView, view, data, importTime, offsetY, singleImgMaxHeight)
        }
        // 处理最后一张带图片的裁剪
        val endSingleImgHeight = noteMaxHeight - kotlin.math.floor(imageCount) * singleImgMaxHeight
        val endImageY = noteMaxHeight - endSingleImgHeight
        Logger.i("endSingleImgHeight:$endSingleImgHeight   endImageY:$endImageY ")
        if (endImageY > 0f && endSingleImgHeight > 0f) {
            moveDoodleSaveImg(
                memoAppView,
                view,
                data,
                importTime,
                endImageY.toInt(),
                endSingleImgHeight.toInt()
            )
        }
    }

    /**
     * withContext suspends until each block finishes, so the offset is applied on the main thread
     * before the capture starts on IO.
     */
    private suspend fun moveDoodleSaveImg(
        memoAppView: MemoAppDataView?,
        view: FrameLayout,
        data: MemoNote?,
        importTime: Long,
        doodleOff: Int,
        singleHeight: Int
    ) {
        // 线程切换
        withContext(Dispatchers.Main) {
            memoAppView?.let { moveDoodleSaveImgOffset(it, doodleOff) }
        }
        withContext(Dispatchers.IO) {
            data?.let { moveDoodleSaveImgDelayed(this@MemoAppDataViewModel, view, it, singleHeight, importTime) }
        }
    }

    /**
     * Renders one band of the view to a new JPEG and appends a matching ImageBean to
     * memoDataImage, which splitMemoBean later turns into image entries.
     */
    suspend fun getSingleImage(
        view: FrameLayout,
        data: MemoNote?,
        singleHeight: Int,
        y: Float,
        importTime: Long
    ) {
        if (!scopeJobIsActive) {
            Logger.i("scopeJobIsActive is false or importTime error")
            return
        }
        val startTime = this.startTime
        // A missing token or a mismatched importTime means this slice belongs to a stale import,
        // so nothing is drawn.
        if (startTime == null || importTime != startTime) {
            Logger.i("scopeJobIsActive is false or importTime error")
            return
        }
        val start = System.currentTimeMillis()
        // Dark-mode memos get a black fill behind transparent areas, others white.
        val backGroundColor = if (data?.darkMode == true) R.color.color_000000 else R.color.color_ffffff
        var bitmapSingle: Bitmap? = null
        // View drawing is done on the main thread; the file writing that follows stays on the
        // caller's dispatcher.
        withContext(Dispatchers.Main) {
            bitmapSingle = getBitmapFromView(view, singleHeight, y, backGroundColor)
        }
        val imageTime = System.currentTimeMillis()
        // The current time in milliseconds serves as both the folder and the file name, matching
        // the name and folder given to the ImageBean.
        val imagePath =
            view.context.filesDir.absolutePath + File.separator + "images" + File.separator + imageTime + File.separator + imageTime + ".jpg"
        saveBitmapAsJPG(bitmapSingle, imagePath)
        val img = ImageBean(
            imageTime.toString(),
            imageTime.toString(),
            view.width.toFloat(),
            singleHeight.toFloat()
        )
        data?.memoBean?.memoDataImage?.add(img)
        bitmapSingle?.recycle()
        Logger.i("image path:$imageTime  path: $imagePath   width:${view.width} singleHeight:$singleHeight  time:${System.currentTimeMillis() - start} ")
    }


    /**
     * Creates a bitmap of the view's width and the requested height, fills it with the given
     * color, and shifts the canvas up by offsetY, so the band from offsetY to offsetY plus
     * viewHeight is drawn at the top. Any exception, such as createBitmap rejecting a zero size,
     * is logged and may yield null.
     */
    fun getBitmapFromView(
        view: View,
        viewHeight: Int,
        offsetY: Float,
        @ColorRes backgroundColor: Int
    ): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            bitmap = Bitmap.createBitmap(view.width, viewHeight, Bitmap.Config.RGB_565)
            bitmap.eraseColor(ContextCompat.getColor(view.context, backgroundColor))
            val canvas = Canvas(bitmap)
            canvas.translate(0f, -offsetY)
            view.draw(canvas)
        } catch (e: Exception) {
            Logger.e(e.message)
        }
        return bitmap
    }


    /**
     * Creates any missing parent directories and writes the bitmap as JPEG at quality 75. A null
     * bitmap leaves an empty file, and errors are only logged.
     */
    private fun saveBitmapAsJPG(bmp: Bitmap?, path: String) {
        var fos: FileOutputStream? = null
        try {
            val file = File(path)
            if (file.parentFile == null || file.parentFile?.exists() == false) {
                file.parentFile?.mkdirs() // 多级目录
            }
            file.createNewFile()
            fos = FileOutputStream(file)
            bmp?.compress(Bitmap.CompressFormat.JPEG, 75, fos)
            Logger.i("saveBitmapAsJPG bmp.bytecount = ${bmp?.byteCount}  bmp.height = ${bmp?.height}")
            // Bitmaps holding more than 62914560 bytes in memory have their file queued for later
            // compression.
            if (bmp != null && bmp.byteCount > 62914560L) {
                Logger.i("saveTuYaImage byteCount: ${bmp.byteCount}")
                compressImageList?.add(path)
            }
            fos.flush()
        } catch (e: FileNotFoundException) {
            Logger.e("FileNotFoundException" + e.message)
        } catch (e: IOException) {
            Logger.e("IOException" + e.message)
        } finally {
            fos?.close()
        }
    }

    /**
     * Rebuilds the Note list for one memo: captured slices first, then listInk items in order,
     * then graffiti as the final entry. Each note is flushed when it reaches the image or text
     * limit. The returns inside forEachIndexed leave splitMemoBean itself, so a stale token aborts
     * the whole split without compressing or signalling.
     */
    fun splitMemoBean(context: Context?, data: MemoNote, importTime: Long) {
        Logger.i("splitMemoBean-start importTime = $importTime  startTime = $startTime")
        if (!scopeJobIsActive) {
            Logger.i("scopeJobIsActive is false or importTime error")
            return
        }
        startTime.let {
            if (it == null || importTime != it) {
                Logger.i("scopeJobIsActive is false or importTime error")
                return
            }
        }
        splitCount = 0
        imageCount = 0
        textNumber = 0
        isLastData = false
        // Both lists are cleared here, so paths queued while the slices were being saved are
        // dropped before compressBigImage runs.
        insertDBDataList?.clear()
        compressImageList?.clear()
        val memoBean = data.memoBean
        newNote = Note(data)
        newNoteJsonArray = JSONArray()
        memoBean?.memoDataImage?.forEach {
            splitCaptureImage(it, data)
        }
        memoBean?.listInk?.forEachIndexed { index, memoListBean ->
            if (!scopeJobIsActive) {
                Logger.i("scopeJobIsActive is false or importTime error")
                return
            }
            startTime.let {
                if (it == null || importTime != it) {
                    Logger.i("scopeJobIsActive is false or importTime error")
                    return
                }
            }
            // Only when no graffiti follows does the last listInk item close the note; otherwise
            // splitTuYa does it.
            if (index == (memoBean.listInk?.size ?: 0) - 1 && memoBean.myScriptPath.isEmpty()) {
                isLastData = true
            }
            Logger.i("memoBean?.listInk?.forEach type = ${memoListBean.type}  isLastData = $isLastData")
            when (memoListBean.type) {
                TYPE_BITMAP -> {
                    splitImage(context, memoListBean, data)
                }
                TYPE_TEXT -> {
                    // "\ufffc" 系统默认添加的占位符，过滤掉
                    splitText(memoListBean, data)
                }
                else -> {
                }
            }
        }
        // Flushes entries still pending, for example after a last item that was only queued for
        // compression; if the last item already flushed, the array is empty and no blank note is
        // added.
        if (memoBean.myScriptPath.isEmpty() && (newNoteJsonArray?.length() ?: 0) > 0) {
            addNoteToList(newNote)
        }
        Logger.i("memoBean.myScriptPath.isNotEmpty() = ${memoBean.myScriptPath.isNotEmpty()} memoBean.myScriptThumbImgPath = ${memoBean.myScriptThumbImgPath} memoBean.myScriptPath = ${memoBean.myScriptPath}")
        if (memoBean.myScriptPath.isNotEmpty()) {
            Logger.i("splitTuYa")
            splitTuYa(memoBean)
        }
        Logger.i("splitMemoBean-end")
        compressBigImage(context, importTime)
    }

    /**
     * Adds a single graffiti entry that refers to the saved doodle thumbnail by name and folder,
     * with the recorded view size and zero offsets, then flushes the note.
     */
    private fun splitTuYa(memoBean: MemoBean) {
        val jsonObject = JSONObject()
        jsonObject.put("type", ConvertContract.TYPE_GRAFFITI)
        jsonObject.put("name", memoBean.myScriptThumbImgPath)
        jsonObject.put("folder", memoBean.myScriptPath)
        jsonObject.put("width", memoBean.graffitiViewWidth)
        jsonObject.put("height", memoBean.graffitiViewHeight)
        jsonObject.put("topLine", Constants.EDGE_LINE_NOT_DISPLAY)
        jsonObject.put("bottomLine", Constants.EDGE_LINE_NOT_DISPLAY)
        jsonObject.put("offsetY", 0)
        jsonObject.put("topOffsetY", 0)
        jsonObject.put("bottomOffsetY", 0)
        jsonObject.put("contentHeight", 0)
        jsonObject.put("graffitiSpanHeightType", 0)
        jsonObject.put("memoDataGraffiti", Constants.MEMO_DATA_TYPE)

        newNoteJsonArray?.put(jsonObject)
        newNote?.data = "$newNoteJsonArray"
        addNoteToList(newNote)
    }

    /**
     * Adds one rendered slice. Reaching MAX_IMAGE_NUMBER flushes the note and starts another; its
     * title is built from the memo again, so suffixes read "-1", "-2" rather than piling up.
     */
    private fun splitCaptureImage(imageBean: ImageBean, data: MemoNote) {
        imageCount++
        val jsonObject = JSONObject()
        jsonObject.put("type", ConvertContract.TYPE_IMAGE)
        jsonObject.put("name", imageBean.name + ".jpg")
        jsonObject.put("folder", imageBean.folder)
        jsonObject.put("sizeType", 2)
        jsonObject.put("width", imageBean.width)
        jsonObject.put("height", imageBean.height)
        jsonObject.put("scale", false)
        newNoteJsonArray?.put(jsonObject)
        Logger.i("splitCaptureImage imageCount = $imageCount   name = ${imageBean.name}  it.folder = ${imageBean.folder} ")
        if (imageCount == Constants.MAX_IMAGE_NUMBER) {
            addNoteToList(newNote)
            splitCount++
            newNote = Note(data)
            newNote?.let {
                it.title += "-$splitCount"
            }
        }
    }

    /**
     * Same as splitCaptureImage for a listInk image, but the last item also flushes, and then no
     * new note is started.
     */
    private fun putImageToJson(image: MemoListBean, data: MemoNote) {
        imageCount++
        val jsonObject = JSONObject()
        jsonObject.put("type", ConvertContract.TYPE_IMAGE)
        jsonObject.put("name", getImageName(image.path))
        jsonObject.put("folder", getImageFolder(image.path))
        jsonObject.put("sizeType", 2)
        jsonObject.put("width", image.width)
        jsonObject.put("height", image.height)
        jsonObject.put("scale", false)
        newNoteJsonArray?.put(jsonObject)
        Logger.i("putImageToJson imageCount = $imageCount   image.path = ${image.path}")
        if (imageCount == Constants.MAX_IMAGE_NUMBER || isLastData) {
            addNoteToList(newNote)
            if (!isLastData) {
                splitCount++
                newNote = Note(data)
                newNote?.let {
                    it.title += "-$splitCount"
                }
            }
        }
    }

    /**
     * Resolves the image under filesDir/images/<folder>/<name>. Files over 62914560 bytes on disk
     * are only queued and get no entry. Smaller ones are decoded with Glide on the main thread
     * while this thread waits on the condition, so it must run off the main thread, or the
     * callback it waits for could never arrive.
     */
    private fun splitImage(context: Context?, image: MemoListBean, data: MemoNote) {
        val imageName = getImageName(image.path)
        val imageFolder = getImageFolder(image.path)
        val path =
            context?.filesDir?.toString() + File.separator + "images" + File.separator + imageFolder + File.separator + imageName
        val uri = UriUtils.getUriFromPath(context, path)
        val imageFile = File(path.trim())
        Logger.i("bitmap path = $path  uri = $uri  imageFile.length = ${imageFile.length()}")
        if (imageFile.length() > 62914560L) {
            compressImageList?.add(path)
        } else {
            lock.withLock {
                val target = object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        lock.withLock {
                            // Images taller than width/1308 × 12000 are rewritten squashed to that
                            // height; a 1308-wide, 15000-high image becomes 12000 high.
                            val maxHeight = 1.toFloat() * bitmap.width / 1308 * 12000
                            Logger.i("bitmap.maxHeight = $maxHeight resouce.height = ${bitmap.height}")
                            if (bitmap.height > maxHeight) {
                                zoomBitmapByHeight(path, bitmap, maxHeight)
                            }
                            Logger.i("bitmap.byteCount = ${bitmap.byteCount}")
                            if (bitmap.byteCount > 62914560L) compressImageList?.add(path)
                            condition.signalAll() // 唤醒线程
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        lock.withLock {
                            condition.signalAll()
                        }
                    }
                }
                context?.let {
                    Handler(Looper.getMainLooper()).post {
                        Glide.with(it).asBitmap().load(uri).into(target)
                    }
                }
                // await releases the lock while waiting, which is what lets the callback acquire
                // it and signal.
                condition.await() // 挂起线程
            }
            putImageToJson(image, data)
        }
    }

    /**
     * Scales only vertically by newHeight/oldHeight and overwrites the source file with a
     * quality-100 JPEG; the bitmap passed in is left unchanged.
     */
    private fun zoomBitmapByHeight(path: String, oldBitmap: Bitmap, newHeight: Float) {
        val imageFile = File(path.trim())
        val oldHeight = oldBitmap.height
        val matrix = Matrix()
        matrix.postScale(1f, newHeight / oldHeight)
        val newBitmap = Bitmap.createBitmap(
            oldBitmap, 0, 0, oldBitmap.width, oldHeight, matrix,
            true
        )
        Logger.i("newBitmap.height = ${newBitmap.height} width = ${newBitmap.width}")
        val bos = ByteArrayOutputStream()
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        FileHelper.writeFileFromIS(imageFile, ByteArrayInputStream(bos.toByteArray()), false)
    }

    /**
     * Runs MemoAppDataUtils.compressImage on each queued path in order, then posts
     * insertMemoNoteData only if the token is still current.
     */
    private fun compressBigImage(context: Context?, importTime: Long) {
        Logger.i("compressBigImage importTime = $importTime  startTime = $startTime")
        if (!scopeJobIsActive) {
            Logger.i("scopeJobIsActive is false or importTime error")
            return
        }
        startTime.let {
            if (it == null || importTime != it) {
                Logger.i("scopeJobIsActive is false or importTime error")
                return
            }
        }
        compressImageList?.forEachIndexed { index, image ->
            Logger.i("compressBigImage $index")
            MemoAppDataUtils.compressImage(context, image)
        }
        Logger.i("compressBigImage end and time = $importTime  startTime = $startTime")
        startTime?.let {
            if (importTime == it) {
                insertMemoNoteData.postValue(true)
            }
        }
    }

    /**
     * Length is counted after removing U+FFFC placeholders, trimming and Utils.replaceBlank, while
     * the stored text keeps the original characters. Text that fits the running total joins the
     * current note. Otherwise a note that already holds text is flushed, because textNumber counts
     * text only, and the text starts fresh or, if it alone reaches TEXTMAX, is cut into chunks.
     */
    private fun splitText(text: MemoListBean, data: MemoNote) {
        val textString = text.text
        val str = Utils.replaceBlank(textString.replace(Regex("\ufffc"), "").trim { it <= ' ' })
        Logger.i("splitText textString.length = ${textString.length}  str.length = ${str.length}")
        if (textNumber + str.length <= MemoAppDataUtils.TEXTMAX) {
            putTextToJson(textString)
            textNumber += str.length
        } else {
            if (textNumber > 0) {
                addNoteToList(newNote)
                splitCount++
                newNote = Note(data)
                newNote?.let {
                    it.title += "-$splitCount"
                }
            }
            if (str.length < MemoAppDataUtils.TEXTMAX) {
                putTextToJson(textString)
                textNumber = str.length
            } else {
                // For a counted length of 2·TEXTMAX + k, this gives two chunks written as separate
                // notes and a remainder of k left in the current note.
                val splitTextCount = str.length / MemoAppDataUtils.TEXTMAX

                var textStartIndex = 0
                var textEndIndex = 0
                for (i in 0 until splitTextCount) {
                    Logger.i("splitTextCount: $splitTextCount  i: $i")
                    textEndIndex += MemoAppDataUtils.TEXTMAX
                    var isNotEnd = true
                    while (isNotEnd) {
                        Logger.i("textStartIndex: $textStartIndex  textEndIndex : $textEndIndex")

                        val temStr = textString.substring(textStartIndex, textEndIndex)
                        val temStrLength =
                            Utils.replaceBlank(temStr.replace(Regex("\ufffc"), "").trim { it <= ' ' }).length

                        // Raw characters that are not counted make a cut short of TEXTMAX, so the
                        // end index is pushed forward by the shortfall until the counted length
                        // reaches TEXTMAX.
                        val shortfall =
                            MemoAppDataUtils.TEXTMAX - temStrLength
                        isNotEnd = shortfall > 0
                        if (isNotEnd) {
                            textEndIndex += shortfall
                        } else {
                            textStartIndex = textEndIndex
                            generateNewTextNote(temStr, data)
                        }
                    }

                }
                if (str.length - (MemoAppDataUtils.TEXTMAX * splitTextCount) > 0) {
                    val temStr = textString.substring(textEndIndex, textString.length)
                    val temStrLength =
                        Utils.replaceBlank(temStr.replace(Regex("\ufffc"), "").trim { it <= ' ' }).length
                    Logger.i("temStr.length = $temStrLength")
                    putTextToJson(temStr)
                    textNumber = temStrLength
                }
            }
        }
    }

    /**
     * Adds the text with a trailing newline; an empty string adds nothing. On the last item,
     * anything pending is flushed.
     */
    private fun putTextToJson(textString: String) {
        if (textString.isNotEmpty()) {
            val jsonObject = JSONObject()
            jsonObject.put("type", ConvertContract.TYPE_PLAIN)
            jsonObject.put("text", "$textString\n")
            newNoteJsonArray?.put(jsonObject)
        }
        Logger.i("textString.isNotEmpty() = ${textString.isNotEmpty()}  newNoteJsonArray.length = ${newNoteJsonArray?.length()}")
        if (isLastData && (newNoteJsonArray?.length() ?: 0) > 0) {
            Logger.i("putTextToJson add to list")
            addNoteToList(newNote)
        }
    }

    /**
     * Adds a full chunk without a trailing newline, flushes it as its own note, and opens the next
     * note with the next title suffix.
     */
    private fun generateNewTextNote(textString: String, data: MemoNote) {
        val jsonObject = JSONObject()
        jsonObject.put("type", ConvertContract.TYPE_PLAIN)
        jsonObject.put("text", textString)
        newNoteJsonArray?.put(jsonObject)
        addNoteToList(newNote)
        splitCount++
        newNote = Note(data)
        newNote?.let {
            it.title += "-$splitCount"
        }
    }

    /**
     * Inserts every collected note in one repository call; a null list inserts nothing.
     */
    fun insertDb() {
        val noteArray = insertDBDataList?.toTypedArray()
        Logger.i("insertDb noteArray.size =  ${noteArray?.size}")
        noteArray?.let {
            noteRepository.insertAll(*it)
        }
    }

    /**
     * Closes the current note: its JSON array becomes the data string and a fresh array and
     * counters are started. For a null note the counters and array are still reset, so those
     * entries are dropped.
     */
    private fun addNoteToList(note: Note?) {
        imageCount = 0
        textNumber = 0
        note?.data = "$newNoteJsonArray"
        note?.let {
            insertDBDataList?.add(note)
        }
        Logger.i("addNoteToList size = ${insertDBDataList?.size}  note.title = ${note?.title}")
        newNoteJsonArray = JSONArray()
    }

    /**
     * Copies the K-LePenCanvas2Ent folder from the app's data directory into the image root path.
     */
    private fun copyFolder(context: Context?) {
        val oldPath = context?.dataDir.toString() + "/styluspen/files/K-LePenCanvas2Ent/"
        val newPath = ImageUtils.getImageRootPath()
        FileHelper.copyFolder(oldPath, newPath)
    }

    private fun getImageName(imagePath: String): String? {
        val imageName = File(imagePath.trim()).name
        Logger.i("getImageName imageName = $imageName")
        return imageName
    }

    /**
     * Returns the path after the marker and its separator: parent "/x/K-LePenCanvas2Ent/abc" gives
     * "abc", and a nested "a/b" is kept whole. Without the marker it returns null.
     */
    private fun getImageFolder(imagePath: String): String? {
        val parentPath = File(imagePath.trim()).parent
        if (parentPath?.contains("K-LePenCanvas2Ent") == true) {
            val imageFolder = parentPath.substring(
                parentPath.indexOf("K-LePenCanvas2Ent") + 17 + 1,
                parentPath.length
            )
            Logger.i("imageFolder = $imageFolder ")
            return imageFolder
        }
        return null
    }
}
