/*
 * Supplies the rows of the notes-list widget collection. Every count request reloads all notes
 * from DbRepository into mWidgetItems, and getViewAt then builds each row as either a note item or
 * the no-data row. Note rows carry a fill-in intent tagged NOTES_LIST with the note uuid, and the
 * no-data row carries one tagged NOTES_EMPTY.
 */
package com.syteza.notes.main.widget.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.levoice.AINotesHelper
import com.syteza.notes.main.R
import com.syteza.notes.main.utils.DeviceUtils
import com.syteza.notes.main.utils.MainDataUtils
import com.syteza.notes.main.utils.Utils
import com.syteza.notes.utils.Logger

class NotesListRemoteViewsFactory(
    private val context: Context,
    intent: Intent?,
    private val dbRepository: DbRepository
) : RemoteViewsService.RemoteViewsFactory {
    companion object {
        /**
         * NOTES_TYPE_FLAG is the extra key telling whether a tap came from a note row (NOTES_LIST)
         * or the empty row (NOTES_EMPTY).
         */
        const val NOTES_LIST = "NOTES LIST"
        const val NOTES_EMPTY = "NOTES EMPTY"
        const val NOTES_TYPE_FLAG = "NOTES TYPE FLAG"
        /**
         * Matches the two row layouts returned: note item and no-data item.
         */
        private const val TYPE_SIZE = 2
    }

    /**
     * Read from the creation intent's EXTRA_APPWIDGET_ID; stays 0 when the intent is null or lacks
     * the extra.
     */
    private var mAppWidgetId = 0

    private var mWidgetItems: MutableList<Note> = ArrayList()
    /**
     * The note last rendered by getViewAt; buildNoRemoteViews reuses it when it must draw a real
     * note.
     */
    private var item: Note? = null
    private val mPlaceholder = Note(false)

    init {
        if (intent != null) {
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        }
    }

    /**
     * Rebuilds mWidgetItems from the repository; a null result is treated like an empty one.
     */
    override fun onCreate() {
        Logger.d("oncreate:")
        mWidgetItems.clear()
        val data = loadData(dbRepository)
        data?.let { mWidgetItems.addAll(it) }
        if (mWidgetItems.isEmpty()) {
            // A placeholder note keeps the count at 1, so the empty-state row can be drawn.
            // getViewAt and buildNoRemoteViews tell it apart by its identity.
            mWidgetItems.add(mPlaceholder)
        }
        Logger.w("oncreate:mWidgetItems:" + mWidgetItems.size)
    }

    override fun onDataSetChanged() {
        onCreate()
        Logger.d("onDataSetchanged:")
    }

    override fun onDestroy() {
        Logger.d("onDestroy:")
    }

    override fun getCount(): Int {
        // Reloads from the database on every count request, replacing the list that getViewAt then
        // reads.
        refreshNotesListWidget()
        Logger.d("getCount:" + mWidgetItems.size)
        return mWidgetItems.size
    }


    override fun getViewAt(position: Int): RemoteViews {
        Logger.d("getviewAt")
        // Positions past the end of the current list fall back to buildNoRemoteViews instead of
        // throwing.
        if (position >= mWidgetItems.size) {
            return buildNoRemoteViews()
        }
        item = mWidgetItems[position]
        val remoteViews: RemoteViews
        // Only the placeholder instance is treated as the empty-state row.
        if (item === mPlaceholder) {
            remoteViews = buildNoRemoteViews()
        } else {
            remoteViews = RemoteViews(context.packageName, R.layout.widget_notes_list_item)
            showNotesView(remoteViews, item!!)
        }
        Logger.d("remoteviews:" + remoteViews.layoutId)
        return remoteViews
    }

    /**
     * 显示便签内容
     */
    private fun showNotesView(remoteViews: RemoteViews, item: Note) {
        //显示列表便签
        remoteViews.setViewVisibility(R.id.widItemLl, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.widItemTvTitle, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.widItemTvSubtitle, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.widgetListTvNoData, View.GONE)
        remoteViews.setViewVisibility(R.id.widgetListTvNoDataRow, View.GONE)
        //标题
        var title: CharSequence? = item.title
        if (title.isNullOrEmpty()) {
            title = context.getString(R.string.no_title)
        }
        remoteViews.setTextViewText(R.id.widItemTvTitle, title)

        var digestData = item.summary
        val data = item.data
        val notesData = NotesListWidgetDeal.notesData(data)
        Logger.d("notesData: $notesData;  summary: $digestData;  data: $data")
        //当摘要为空时，使用从data中提取的内容
        if ((digestData == null || digestData.isBlank()) && !TextUtils.isEmpty(notesData)) {
            digestData = notesData
        }
        //设置摘要
        remoteViews.setTextViewText(R.id.widItemTvSubtitle, digestData)
        // RemoteViews merges this fill-in intent into the collection's pending-intent template, so
        // these extras identify the tapped note.
        val startIntent = Intent()
        startIntent.putExtra(NOTES_TYPE_FLAG, NOTES_LIST)
        startIntent.putExtra("uuid", item.uuid)
        //仅pad显示摘要
        if (DeviceUtils.isPad()) {
            remoteViews.setViewVisibility(R.id.widItemTvSubtitle, View.VISIBLE)
        } else {
            remoteViews.setViewVisibility(R.id.widItemTvSubtitle, View.GONE)
        }
        //判断是否为录音
        if (NotesListWidgetDeal.isHasVoice(item.data)) {
            remoteViews.setViewVisibility(R.id.widItemIvAudio, View.VISIBLE)
            // Gives the title 14 dp of right padding while the audio icon shows, and zero
            // otherwise.
            remoteViews.setViewPadding(R.id.widItemTvTitle, 0, 0, Utils.dp2px(context, 14f), 0)
        } else {
            remoteViews.setViewVisibility(R.id.widItemIvAudio, View.GONE)
            remoteViews.setViewPadding(R.id.widItemTvTitle, 0, 0, 0, 0)
        }
        //根据data摘取data中的图片、涂鸦显示位图
        val imageSizeHasResize = context.resources.getDimension(R.dimen.widget_item_image_size)
        val bitmap =
            NotesListWidgetDeal.getFirstImageOrGraffiti(context, item, imageSizeHasResize)
        //设置是否显示图片
        if (bitmap != null) {
            remoteViews.setViewVisibility(R.id.widItemIvImage, View.VISIBLE)
            remoteViews.setImageViewBitmap(R.id.widItemIvImage, bitmap)
        } else {
            remoteViews.setViewVisibility(R.id.widItemIvImage, View.GONE)
        }
        remoteViews.setOnClickFillInIntent(R.id.widItemLl, startIntent)
        if (item.isAiNoteType()) {
            remoteViews.setViewVisibility(R.id.widItemAiType, View.VISIBLE)
            // aiNotesType 1 selects the online-call icon, 2 the listening icon, and any other
            // value the offline-meeting icon.
            if (item.aiNotesType == 1) {
                remoteViews.setImageViewResource(
                    R.id.widItemAiType, R.drawable.icon_ai_note_online_call
                )
            } else if (item.aiNotesType == 2) {
                remoteViews.setImageViewResource(
                    R.id.widItemAiType, R.drawable.icon_ai_note_listening
                )
            } else {
                remoteViews.setImageViewResource(
                    R.id.widItemAiType, R.drawable.icon_ai_note_offline_meeting
                )
            }
            if (item.aiNoteStatus == AINotesHelper.AI_NOTES_IS_RECORDING) {
                remoteViews.setViewVisibility(R.id.widItemAiState, View.VISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.widItemAiState, View.GONE)
            }
        } else {
            remoteViews.setViewVisibility(R.id.widItemAiType, View.GONE)
            remoteViews.setViewVisibility(R.id.widItemAiState, View.GONE)
        }
    }

    private fun buildNoRemoteViews(): RemoteViews {
        var views = RemoteViews(context.packageName, R.layout.widget_notes_list_no_data_item)
        // Checks index 0, not the requested position; this needs a non-empty list, which the
        // placeholder added by both loaders ensures.
        val note = mWidgetItems[0]
        if (note === mPlaceholder) {
            //没有便签信息
            if (DeviceUtils.isRegionRow()) {
                views.setViewVisibility(R.id.widgetTvNoDataRow, View.VISIBLE)
                views.setViewVisibility(R.id.widgetTvNoData, View.GONE)
            } else {
                views.setViewVisibility(R.id.widgetTvNoDataRow, View.GONE)
                views.setViewVisibility(R.id.widgetTvNoData, View.VISIBLE)
            }
        } else {
            views.setViewVisibility(R.id.widgetTvNoDataRow, View.GONE)
            views.setViewVisibility(R.id.widgetTvNoData, View.GONE)
            // Reached for an out-of-range position while real notes exist: the layout becomes a
            // note item filled from the last rendered note, or left unfilled when none has been
            // rendered.
            views = RemoteViews(context.packageName, R.layout.widget_notes_list_item)
            item?.let { showNotesView(views, it) }
        }

        Logger.w("size:" + mWidgetItems.size)
        val intent = Intent()
        intent.putExtra(NOTES_TYPE_FLAG, NOTES_EMPTY)
        views.setOnClickFillInIntent(R.id.widgetNoDataItem, intent)
        return views
    }

    /**
     * 构建加载中显示的View
     */
    private fun buildLoadingRemoteViews(): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.widget_notes_list_item)
        // INVISIBLE rather than GONE keeps the row's layout space while its content is hidden.
        remoteViews.setViewVisibility(R.id.widItemLl, View.INVISIBLE)
        return remoteViews
    }

    override fun getViewTypeCount(): Int {
        return TYPE_SIZE
    }

    override fun getLoadingView(): RemoteViews {
        Logger.d("getLoadingView")
        return buildLoadingRemoteViews()
    }

    /**
     * Ids are positions and hasStableIds is false, so rows cannot be matched across reloads by id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    //加载便签列表数据
    private fun loadData(dbRepository: DbRepository): List<com.syteza.notes.data.entity.Note>? {
        Logger.d("加载便签列表数据")
        return MainDataUtils.getAllNotesInfo(dbRepository)
    }

    /**
     * 刷新便签widget
     */
    private fun refreshNotesListWidget() {
        // Same reload as onCreate, so the count and the getViewAt calls that follow see fresh
        // data.
        mWidgetItems.clear()
        val data = loadData(dbRepository)
        data?.let { mWidgetItems.addAll(it) }
        if (mWidgetItems.isEmpty()) {
            mWidgetItems.add(mPlaceholder)
        }
        Logger.d("NotesList has been refreshed.")
    }
}
