/*
 * A provider for the list widget. updateWidget binds the open and add buttons as broadcasts back
 * to this class and attaches the list through WidgetHelper.bindListView. onReceive maps each
 * action to a MainActivity or EditActivity launch, or to a refresh. A data-change broadcast only
 * asks the list to reload, while any other action rebuilds every instance first. Item clicks
 * arrive with the NOTES_TYPE_FLAG and _id extras.
 */
package com.syteza.notes.widget.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import androidx.core.os.UserManagerCompat
import com.syteza.notes.EditActivity
import com.syteza.notes.MainActivity
import com.syteza.notes.R
import g3.WidgetHelper
import r2.Logger

class NotesListWidget : AppWidgetProvider() {

    /**
     * If refreshAdapter is false, only notifyAppWidgetViewDataChanged runs, which makes the list's
     * factory reload its data. If it is true, each instance's RemoteViews are rebuilt before that.
     */
    private fun refreshAll(context: Context, refreshAdapter: Boolean) {
        if (UserManagerCompat.isUserUnlocked(context)) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, NotesListWidget::class.java))
            if (refreshAdapter) {
                for (id in ids) {
                    updateWidget(context, appWidgetManager, id)
                }
            }
            appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widgetListView)
        } else {
            // 用户尚未解锁，不更新 Widget
            Logger.info("isUserLocked")
        }
    }

    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Widget 视图
        val views = RemoteViews(context.packageName, R.layout.notes_list_widget)

        // 点击列表项
        val pendingIntentClick = PendingIntent.getBroadcast(
            context,
            R.id.widgetRlItem,
            Intent(context, NotesListWidget::class.java)
                .setAction("com.syteza.notes.widget.widget.CLICK_NOTES_ACTION"),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Request codes are the view ids, so the two PendingIntents stay separate even though both
        // target this class.
        views.setOnClickPendingIntent(R.id.widgetRlItem, pendingIntentClick)

        // 添加便笺
        val pendingIntentAdd = PendingIntent.getBroadcast(
            context,
            R.id.widgetBtnAdd,
            Intent(context, NotesListWidget::class.java)
                .setAction("com.syteza.notes.widget.widget.ADD_NOTES_ACTION"),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setOnClickPendingIntent(R.id.widgetBtnAdd, pendingIntentAdd)

        // 列表
        WidgetHelper.bindListView(views, context, appWidgetId)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive sends the system update broadcast to onUpdate. That action then also
        // reaches the else branch and rebuilds every instance again.
        super.onReceive(context, intent)
        val action = intent.action
        Logger.info("NotesListWidget action:$action")
        when (action) {

            // 便笺数据有改变
            "com.syteza.notes.widget.widget.NOTES_CHANGED_ACTION" -> {
                // 更新所有列表
                refreshAll(context, false)
            }

            // 打开主界面
            "com.syteza.notes.widget.widget.CLICK_NOTES_ACTION" -> {
                val intent = Intent(context, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
            }

            // 编辑某一条笔记
            "com.syteza.notes.widget.widget.CLICK_NOTES_ITEM_ACTION" -> {
                val type = intent.getStringExtra("NOTES_TYPE_FLAG")
                // A placeholder item flagged NOTES_EMPTY opens the main screen instead of the
                // editor, and the return skips the edit launch.
                if (type == "NOTES_EMPTY") {
                    val mainIntent = Intent(context, MainActivity::class.java)
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    context.startActivity(mainIntent)
                    return
                }
                // A missing _id reaches EditActivity as -1.
                val id = intent.getIntExtra("_id", -1)
                val editIntent = Intent(context, EditActivity::class.java)
                editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                editIntent.putExtra("_id", id)
                context.startActivity(editIntent)
            }

            // 添加笔记
            "com.syteza.notes.widget.widget.ADD_NOTES_ACTION" -> {
                // Unlike the item branch, no _id is put here, so the editor is opened without one.
                val editIntent = Intent(context, EditActivity::class.java)
                editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(editIntent)
            }

            else -> {
                // 更新列表数据
                refreshAll(context, true)
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Each id gets its own RemoteViews, because bindListView takes the widget id.
        for (appWidgetId in appWidgetIds) { updateWidget(context, appWidgetManager, appWidgetId) }
    }

}
