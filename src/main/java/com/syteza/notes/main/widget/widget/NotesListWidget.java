/*
 * Home-screen notes list widget receiver: it turns widget taps and note-change broadcasts into
 * activity launches, list refreshes and analytics events. updateNotesListWidget builds the
 * RemoteViews for one instance. It wires the blank-area and add-button taps back to this same
 * receiver as broadcasts, and it leaves the list adapter and the per-item tap template to
 * NotesListWidgetDeal.initNotesListView. onReceive dispatches on the action string: tap actions
 * start MainActivity and log ZNO103, enable and delete actions log ZNO101, and the change action
 * or any unlisted action rebuilds every placed instance. onUpdate rebuilds only the ids the system
 * passes in.
 */
package com.syteza.notes.main.widget.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.os.UserManagerCompat;

import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.main.R;
import com.syteza.notes.main.home.MainActivity;
import com.syteza.notes.utils.Logger;

import java.util.HashMap;

/**
 * 描述： 笔记清单小部件
 */

public final class NotesListWidget extends AppWidgetProvider {
    /**
     * Reported as widget_name in analytics; the value is
     * "com.syteza.notes.main.widget.widget.NotesListWidget".
     */
    private final String LIST_WIDGET = "com.syteza.notes.main.widget.widget" + "." + NotesListWidget.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first so the base provider still routes standard widget broadcasts such as update,
        // enabled and deleted to their callbacks; only onUpdate is overridden here, so enabled and
        // deleted get their handling in the switch below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Logger.w("NotesListWidget action:" + action);

        // A broadcast without an action gets only the base handling and the log line.
        if (action != null) {
            switch (action) {
                case NotesListWidgetDeal.ADD_NOTES_ACTION:// 点击新增
                    Intent addNoteIntent = new Intent(context, MainActivity.class);
                    // Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK,
                    // which is why every launch in this method sets it.
                    addNoteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    addNoteIntent.putExtra(NotesListWidgetDeal.NOTES_LIST_WIDGET, NotesListWidgetDeal.ADD_NOTES_ACTION);
                    context.startActivity(addNoteIntent);
                    widgetListClick(new HashMap(), "2");
                    break;
                case NotesListWidgetDeal.CLICK_NOTES_ITEM_ACTION:// 条目跳转
                    // The action and appWidgetId come from the template built in
                    // initNotesListView, while the 'NOTES TYPE FLAG' and 'uuid' extras must arrive
                    // with the per-item tap. TextUtils.equals is null-safe, so a missing flag
                    // falls through to the open-note branch with whatever uuid is present.
                    String noteS = intent.getStringExtra("NOTES TYPE FLAG");
                    if (TextUtils.equals(noteS, "NOTES EMPTY")) {
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainIntent);
                    } else {
                        String uuid = intent.getStringExtra("uuid");
                        Intent openNoteIntent = new Intent(context, MainActivity.class);
                        openNoteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        openNoteIntent.putExtra("uuid", uuid);
                        openNoteIntent.putExtra(NotesListWidgetDeal.FLAG_FROM_WIDGET, true);
                        context.startActivity(openNoteIntent);
                    }
                    widgetListClick(new HashMap(), "1");
                    break;
                case NotesListWidgetDeal.NOTES_CHANGED_ACTION:
                    // The refresh is skipped until the user has unlocked the device, because
                    // credential-protected storage cannot be read before that.
                    if (UserManagerCompat.isUserUnlocked(context)) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        // First asks the list's remote adapter to reload its data, then re-applies
                        // the full RemoteViews to each instance so the click wiring and adapter
                        // binding are current.
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(context, NotesListWidget.class)), R.id.widgetListView);

                        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, NotesListWidget.class));
                        for (int id : ids) {
                            updateNotesListWidget(context, appWidgetManager, id);
                        }
                    } else {
                        Logger.w("isUserLocked");
                    }
                    break;
                case NotesListWidgetDeal.NOTES_APPWIDGET_ENABLED:
                    // The system sends APPWIDGET_ENABLED only when the first instance of this
                    // provider is placed, so type '1' is logged once per first placement.
                    // APPWIDGET_DELETED arrives for each removed instance and logs type '0' each
                    // time.
                    addOrDeleteListWidget(new HashMap(), "1");
                    break;
                case NotesListWidgetDeal.NOTES_APPWIDGET_DELETED:
                    addOrDeleteListWidget(new HashMap(), "0");
                    break;
                case NotesListWidgetDeal.CLICK_NOTES_ACTION:// 点击小部件空白处，跳转
                    Intent clearTaskIntent = new Intent(context, MainActivity.class);
                    // Combined with NEW_TASK, CLEAR_TASK discards the app's existing task, so a
                    // blank-area tap opens MainActivity as its only activity; the add and item
                    // taps set just NEW_TASK.
                    clearTaskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(clearTaskIntent);
                    widgetListClick(new HashMap(), "3");
                    break;
                default:
                    // Any other action rebuilds every placed instance with no unlock check. This
                    // includes the system update broadcast, which super.onReceive has already
                    // passed to onUpdate.
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                    int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, NotesListWidget.class));
                    for (int id : widgetIds) {
                        updateNotesListWidget(context, widgetManager, id);
                    }
                    break;
            }
        }

    }

    /**
     * @param param 对应type为 0（删除）、1（新建）
     */
    private void addOrDeleteListWidget(HashMap param, String type) {
        // Writes into the caller's map, which is why each caller passes a fresh HashMap.
        param.put("type", type);
        param.put("widget_name", LIST_WIDGET);
        UeAnalyze.getInstance().onAppEvent("ZNO101", param);
        Logger.d("notesBigData zno101 addOrDeleteListWidget --> addOrDelete: " + param);
    }

    /**
     * @param param 对应type：1（条目跳转）、2（“添加按钮”）、3(空白处)
     */
    private void widgetListClick(HashMap param, String type) {
        param.put("type", type);
        param.put("widget_name", LIST_WIDGET);
        UeAnalyze.getInstance().onAppEvent("ZNO103", param);
        Logger.d("notesBigData zno103 widgetListClick --> clickMap: " + param);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Reached through super.onReceive for the ids the system wants refreshed; an empty array
        // does nothing.
        for (int appWidgetId : appWidgetIds) {
            updateNotesListWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * 更新notesListView
     */
    private void updateNotesListWidget(Context context, AppWidgetManager appWidgetManager, int id) {
        // 创建RemoteViews
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notes_list_widget);
        // 显式指定PendingIntent#FLAG_IMMUTABLE
        views.setOnClickPendingIntent(R.id.widgetRlItem,// 点击跳转
                PendingIntent.getBroadcast(context, R.id.widgetRlItem,
                        new Intent(context, NotesListWidget.class)
                                .setAction(NotesListWidgetDeal.CLICK_NOTES_ACTION),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
        );
        // Each button's view id doubles as its request code and each intent has its own action, so
        // the two PendingIntents stay distinct. They carry no widget id, so all instances share
        // them, and FLAG_UPDATE_CURRENT refreshes the same ones.
        views.setOnClickPendingIntent(R.id.widgetBtnAdd, // 点击新建
                PendingIntent.getBroadcast(context, R.id.widgetBtnAdd,
                        new Intent(context, NotesListWidget.class)
                                .setAction(NotesListWidgetDeal.ADD_NOTES_ACTION),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
        );
        // Binds the list adapter and the item-tap template before updateAppWidget, which pushes
        // the complete views and replaces whatever layout the instance showed.
        NotesListWidgetDeal.initNotesListView(views, context, id);
        appWidgetManager.updateAppWidget(id, views);
    }
}
