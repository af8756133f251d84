/*
 * An app widget provider that shows the first note returned by the repository's latest-ten query,
 * with its title, subtitle, audio icon and image, or a no-data view when there is none. Every
 * button is a PendingIntent that broadcasts back to this class with its own action. onReceive
 * turns those actions into MainActivity launches and rebuilds all instances for the change action
 * or any other action. super.onReceive must run before dbRepository is used, because the Hilt base
 * receiver injects it there. It also routes the standard update broadcast to onUpdate, which then
 * falls into the else branch as well.
 */
package com.syteza.notes.main.widget.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.core.os.UserManagerCompat
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.main.R
import com.syteza.notes.main.home.MainActivity
import com.syteza.notes.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class NotesFirstWidget : Hilt_NotesFirstWidget() {
    /**
     * Injected by Hilt when a broadcast arrives, before onReceive reads the notes.
     */
    @Inject
    lateinit var dbRepository: DbRepository

    /**
     * While the user is still locked after boot, the rebuild is skipped and only logged, so the
     * repository is read only after unlock.
     */
    private fun updateWidgetsIfUnlocked(context: Context) {
        if (UserManagerCompat.isUserUnlocked(context)) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // All placed instances of this provider get the same RemoteViews in one call at the
            // end of updateWidgetViews.
            val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, NotesFirstWidget::class.java))
            updateWidgetViews(context, appWidgetManager, ids)
        } else {
            // 用户尚未解锁，不更新 Widget
            Logger.i("isUserLocked")
        }
    }
    private fun updateWidgetViews(context: Context, appWidgetManager: AppWidgetManager, ids: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.notes_first_widget)

        // 点击列表项
        val pendingIntentClick = PendingIntent.getBroadcast(
            context,
            R.layout.notes_first_widget,
            Intent(context, NotesFirstWidget::class.java)
                .setAction(NotesListWidgetDeal.FIRST_CLICK_NOTES_ACTION),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Each PendingIntent here uses a different request code (the layout id and two view ids).
        // This keeps them apart, because PendingIntent matching ignores extras.
        views.setOnClickPendingIntent(R.id.widgetFirstRlItem, pendingIntentClick)

        // 添加便笺
        val pendingIntentAdd = PendingIntent.getBroadcast(
            context,
            R.id.widgetFirstRlItem,
            Intent(context, NotesFirstWidget::class.java)
                .setAction(NotesListWidgetDeal.FIRST_ADD_NOTES_ACTION),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setOnClickPendingIntent(R.id.widgetFirstBtnAdd, pendingIntentAdd)

        // Only the first of the latest ten notes is shown. An empty result takes the no-data
        // branch.
        val noteInfo = dbRepository.getLatestTenNoteInfo().firstOrNull()
        if (noteInfo != null) {
            views.setViewVisibility(R.id.widFirstLlNote, View.VISIBLE)
            views.setViewVisibility(R.id.widgetFirstTvNoData, View.GONE)

            // 便笺标题
            if (noteInfo.title.isNullOrBlank()) {
                // The placeholder is written into noteInfo itself, so the subtitle fallback below
                // also gets it. For an untitled note with empty content, both rows show the
                // placeholder.
                noteInfo.title = context.getString(R.string.no_title)
            }
            views.setTextViewText(R.id.widFirstTvTitle, noteInfo.title)

            // 便笺副标题，内容
            views.setTextViewText(R.id.widFirstTvSubtitle,
                NotesListWidgetDeal.notesData(noteInfo.data).let { content -> if (content.isNullOrBlank()) noteInfo.title else content })

            // 点击所要编辑的内容
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                R.id.widFirstTvSubtitle,
                Intent(context, NotesFirstWidget::class.java)
                    .setAction(NotesListWidgetDeal.FIRST_NOTES_ACTION)
                    .putExtra("uuid", noteInfo.uuid),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // FLAG_UPDATE_CURRENT replaces the uuid extra of the existing PendingIntent on each
            // rebuild, so a click opens the note that is currently shown.
            views.setOnClickPendingIntent(R.id.widFirstLlNote, pendingIntent)

            // 音频文件
            if (NotesListWidgetDeal.isHasVoice(noteInfo.data)) {
                views.setViewVisibility(R.id.widFirstIvAudio, View.VISIBLE)
            } else {
                views.setViewVisibility(R.id.widFirstIvAudio, View.GONE)
            }

            // 图片文件
            val bitmap = NotesListWidgetDeal.getFirstImageOrGraffiti(context, noteInfo,
                 context.resources.getDimension(R.dimen.widget_first_image_size))
            // A null bitmap means the note has no image or drawing, so the image view is hidden
            // rather than left with an old bitmap.
            if (bitmap != null) {
                views.setViewVisibility(R.id.widFirstIvImage, View.VISIBLE)
                views.setImageViewBitmap(R.id.widFirstIvImage, bitmap)
            } else {
                views.setViewVisibility(R.id.widFirstIvImage, View.GONE)
            }
        } else {
            views.setViewVisibility(R.id.widFirstLlNote, View.GONE)
            views.setViewVisibility(R.id.widgetFirstTvNoData, View.VISIBLE)
        }

        // updateAppWidget with the whole id array replaces the full view of every instance.
        appWidgetManager.updateAppWidget(ids, views)
    }
    override fun onReceive(context: Context, intent: Intent) {
        // This must run first. It injects dbRepository and dispatches the system widget broadcasts
        // to onUpdate before the action switch below.
        super.onReceive(context, intent)
        val action = intent.action
        Logger.w("NotesFirstWidget action:$action")
        when (action) {
            // 便笺数据有改变
            NotesListWidgetDeal.NOTES_CHANGED_ACTION -> {
                // 更新所有 Widget
                updateWidgetsIfUnlocked(context)
            }
            // 添加笔记
            NotesListWidgetDeal.FIRST_ADD_NOTES_ACTION -> {
                // The main screen opens a new note when it finds this extra.
                val addIntent = Intent(context, MainActivity::class.java)
                    .putExtra(NotesListWidgetDeal.NOTES_FIRST_WIDGET, NotesListWidgetDeal.FIRST_ADD_NOTES_ACTION)
                // NEW_TASK is required to start an activity from a receiver context. CLEAR_TASK
                // makes MainActivity start in a fresh task.
                addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(addIntent)
            }
           // 打开笔记
            NotesListWidgetDeal.FIRST_CLICK_NOTES_ACTION -> {
                val intent = Intent(context, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
            }

            // 编辑某一条笔记
            NotesListWidgetDeal.FIRST_NOTES_ACTION -> {
                // The main screen opens the note with this uuid, as from the list widget.
                val editIntent = Intent(context, MainActivity::class.java)
                editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // The uuid comes from the extra that updateWidgetViews put into the clicked
                // PendingIntent. It is null if absent.
                editIntent.putExtra("uuid", intent.getStringExtra("uuid"))
                editIntent.putExtra(NotesListWidgetDeal.FLAG_FROM_WIDGET, true)
                context.startActivity(editIntent)
            }

            else -> {
                // 更新所有 Widget
                updateWidgetsIfUnlocked(context)
            }
        }

    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Unlike the broadcast path, this skips the unlock check and reads the repository
        // directly.
        updateWidgetViews(context, appWidgetManager, appWidgetIds)
    }

}
