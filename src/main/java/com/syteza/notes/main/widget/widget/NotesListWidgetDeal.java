/*
 * Holds the action strings and extra keys shared by the widget receivers, plus static helpers they
 * call. sendNotesChangedBroadcast uses ifWidgetExists to send NOTES_CHANGED_ACTION only to
 * providers that have placed instances, and those receivers respond by rebuilding their views. The
 * JSON helpers read a note's data string, an array of objects with 'type', 'text' or 'name' keys,
 * to find voice entries, the first non-empty text, or up to three image and ink file paths for
 * thumbnails. initNotesListView wires a RemoteViews list to NotesListWidgetService and to the
 * item-tap broadcast handled by NotesListWidget.
 */
package com.syteza.notes.main.widget.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.main.R;
import com.syteza.notes.main.home.MainActivity;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.imageloader.ImageLoader;
import com.syteza.notes.utils.DeviceUtils;
import com.syteza.notes.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 笔记清单小部件常量以及工具类
 */

public class NotesListWidgetDeal {
    /**
     * 新建笔记小部件 （单个笔记）
     */
    public static final String NOTES_FIRST_WIDGET = "notesFirstWidget";
    /**
     * 笔记清单小部件，从带小部件跳转进入app
     */
    public static final String NOTES_LIST_WIDGET = "notesListWidget";
    /**
     * app内新建2X2小部件
     */
    public static final String FIRST_ADD_NOTES_ACTION = "com.syteza.notes.main.widget.widget.FIRST_ADD_NOTES_ACTION";
    /**
     * app内点击2x2小笔记
     */
    public static final String FIRST_NOTES_ACTION = "com.syteza.notes.main.widget.widget.FIRST_NOTES_ACTION";
    /**
     * 带2x2小部件中的新建
     */
    public static final String FIRST_CLICK_NOTES_ACTION = "com.syteza.notes.main.widget.widget.FIRST_CLICK_NOTES_ACTION";
    /**
     * 创建笔记
     */
    public static final String ADD_NOTES_ACTION = "com.syteza.notes.main.widget.widget.ADD_NOTES_ACTION";
    /**
     * 打开笔记
     */
    public static final String CLICK_NOTES_ACTION = "com.syteza.notes.main.widget.widget.CLICK_NOTES_ACTION";
    /**
     * 小部件内笔记选中action
     */
    public static final String CLICK_NOTES_ITEM_ACTION = "com.syteza.notes.main.widget.widget.CLICK_NOTES_ITEM_ACTION";
    /**
     * 笔记有更改
     */
    public static final String NOTES_CHANGED_ACTION = "com.syteza.notes.main.widget.widget.NOTES_CHANGED_ACTION";
    /**
     * 笔记清单widget是否新建,添加
     */
    public static final String NOTES_APPWIDGET_ENABLED = "android.appwidget.action.APPWIDGET_ENABLED";
    /**
     * 笔记清单widget是否删除
     */
    public static final String NOTES_APPWIDGET_DELETED = "android.appwidget.action.APPWIDGET_DELETED";

    /**
     * 是否从widget跳转
     */
    public static final String FLAG_FROM_WIDGET = "fromWidget";

    /**
     * 发送笔记数据更改广播
     */
    public static void sendNotesChangedBroadcast(Context context) {
        // With a null context the method only logs and returns, so no broadcast is sent.
        if (context == null) {
            Logger.w("sendNotesChangedBroadcast：context is null");
            return;
        }
        // 发送笔记数据更改广播至NotesListWidget等等
        if (ifWidgetExists(context, NotesListWidget.class)) {
            Intent intent = new Intent(NotesListWidgetDeal.NOTES_CHANGED_ACTION);
            // The explicit component delivers the broadcast straight to that provider's receiver;
            // an action-only intent would not reach a manifest-declared receiver on current
            // Android versions.
            intent.setComponent(new ComponentName(context, NotesListWidget.class));
            context.sendBroadcast(intent);
        }

        // NotesFirstWidget gets its own copy of the action, so each provider is woken only when it
        // has at least one placed instance.
        if (ifWidgetExists(context, NotesFirstWidget.class)) {
            Intent intent = new Intent(NotesListWidgetDeal.NOTES_CHANGED_ACTION);
            intent.setComponent(new ComponentName(context, NotesFirstWidget.class));
            context.sendBroadcast(intent);
        }
    }

    /**
     * 判断小部件是否存在
     */
    public static boolean ifWidgetExists(Context context, Class<?> cls) {
        // Returns false when the context or manager is null or when no instance of cls is placed;
        // with two placed instances appWidgetIds.length is 2 and the result is true.
        boolean result = false;

        if (context != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager != null) {
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, cls));
                Logger.i("cls = " + cls + ",  appWidgetIds.length = " + appWidgetIds.length);
                result = appWidgetIds.length != 0;
            }
        }
        return result;
    }

    /**
     * 判断json集合中是否有语音
     *
     * @param jsonArrayStr 源
     */
    public static boolean isHasVoice(String jsonArrayStr) {
        // A malformed string, or an object lacking an integer 'type', throws JSONException and
        // ends the whole scan with false, even if a later entry would have matched.
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            // Only top-level objects are checked; nested arrays and other values are skipped.
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                final Object obj = jsonArray.get(i);
                if (obj instanceof JSONObject) {
                    final JSONObject jo = (JSONObject) obj;
                    int type = jo.getInt("type");
                    // The first entry with type 3 returns true without reading the rest.
                    if (type == 3) {
                        // 是语音,结束本次轮询
                        return true;
                    }
                }
            }
            return false;

        } catch (JSONException e) {
            Logger.e(String.valueOf(e));
            return false;
        }
    }

    /**
     * 获取首个文本
     *
     * @param jsonArrayStr 源
     */
    public static String notesData(String jsonArrayStr) {
        // Starts empty, so an empty array, no non-empty text or a parse failure all return an
        // empty string.
        String name = "";
        try {
            // 转为jsonArray
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                final Object obj = jsonArray.get(i);
                if (obj instanceof JSONObject) {
                    final JSONObject jo = (JSONObject) obj;
                    // getString throws when 'text' is missing, which stops the scan and returns an
                    // empty string. For [{"text":""},{"text":"Hi"}] the empty first text is
                    // skipped and "Hi" is returned.
                    name = jo.getString("text");
                    // 非空且首个
                    if (!TextUtils.isEmpty(name)) {
                        return name;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 开启新任务
     */
    public static <T> void startNewTaskActivity(Context context) {
        // Makes the same launch as the blank-area tap in NotesListWidget: the app's existing task
        // is cleared and MainActivity starts as its root.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取首个图像
     */
    public static Bitmap getFirstImage(Context context, Note noteEntity, float radius) {
        // Prefers the comma-separated imgFiles list and falls back to firstImg only when imgFiles
        // is empty; only the first path is used, so "a.jpg,b.jpg" yields "a.jpg".
        String[] imgPath = TextUtils.isEmpty(noteEntity.getImgFiles()) ? noteEntity.getFirstImg().split(",") : noteEntity.getImgFiles().split(",");
        String imgPathAbs = null;
        // Splitting an empty string gives one empty element, so this check turns an empty source
        // into a null result.
        if (imgPath.length != 0 && !imgPath[0].isEmpty()) {
            imgPathAbs = ImageUtils.getImageAbsolutePath(imgPath[0], noteEntity.getImgFolder());
        }
        if (imgPathAbs != null && context != null) {
            // radius is truncated to int and passed as both int arguments, so 48.7f becomes 48.
            return ImageLoader.build(context).getRoundBitmapToPath(imgPathAbs, (int) radius, (int) radius);
        } else {
            return null;
        }
    }

    /**
     * Unlike getFirstImage, reads the note's data JSON through findImgs, so ink drawings count
     * too. Returns null when findImgs returns null or an empty list, otherwise the round bitmap of
     * the first collected path.
     */
    public static Bitmap getFirstImageOrGraffiti(Context context, Note noteEntity, float radius) {
        List<String> strings = findImgs(noteEntity);
        if (strings != null && strings.size() > 0) {
            return ImageLoader.build(context).getRoundBitmapToPath(strings.get(0), (int) radius, (int) radius);
        } else {
            return null;
        }
    }

    /**
     * Returns null only for empty data. Otherwise it returns a list, possibly empty, of at most
     * three existing non-empty files in entry order; on a parse error it returns whatever was
     * collected before the error.
     */
    private static List<String> findImgs(Note note) {
        // 收集图片与涂鸦文件路径，最多3个
        List<String> imgs = new ArrayList<>();
        if (note.getData().length() == 0) {
            Logger.d("findImgs :: data is empty!");
            return null;
        }

        try {
            // 转为jsonArray
            JSONArray jsonArray = new JSONArray(note.getData());
            for (int i = 0; i < jsonArray.length(); ++i) {
                final Object obj = jsonArray.get(i);
                if (obj instanceof JSONObject) {
                    final JSONObject jo = (JSONObject) obj;
                    int type = jo.getInt("type");
                    // Type 1 entries are resolved as image file names in the note's image folder;
                    // missing or zero-length files are left out.
                    if (type == 1) {
                        final String imgFileAbsPath = ImageUtils.getImageAbsolutePath(jo.getString("name"), note.getImgFolder());
                        File imgFile = new File(imgFileAbsPath);
                        if (imgFile.exists() && imgFile.length() > 0) {
                            imgs.add(imgFileAbsPath);
                        }
                    }
                    if (type == 4) {
                        String inkFileName = jo.getString("name");
                        // In night mode "night" is appended to the stored name before the path is
                        // built, so an entry named "ink1" is looked up from "ink1night".
                        // createIINKImgName then derives the final file name from that path.
                        boolean modeNight = DeviceUtils.isModeNight(ApplicationContext.context);
                        Logger.d("modeNight: " + modeNight + " ,name: " + inkFileName);
                        if (modeNight) inkFileName += "night";
                        Logger.d("name: " + inkFileName);
                        inkFileName = DataUtil.INSTANCE.createIINKImgName(ImageUtils.getImageAbsolutePath(inkFileName, note.getImgFolder()));
                        File inkFile = new File(inkFileName);
                        if (inkFile.exists() && inkFile.length() > 0) {
                            imgs.add(inkFileName);
                        }
                    }
                    // Each object adds at most one path, so stopping at three caps the list at
                    // exactly three.
                    if (imgs.size() >= 3) break;

                } else if (obj instanceof org.json.JSONArray) {
                    final org.json.JSONArray ja = (org.json.JSONArray) obj;
                    for (int j = 0; j < ja.length(); j++) {
                        JSONObject jo = ja.getJSONObject(j);
                        int type = jo.getInt("type");
                        if (type == 1) {
                            final String imgFileAbsPath = ImageUtils.getImageAbsolutePath(jo.getString("name"), note.getImgFolder());
                            File imgFile = new File(imgFileAbsPath);
                            if (imgFile.exists() && imgFile.length() > 0) {
                                imgs.add(imgFileAbsPath);
                            }
                        }

                        // Returns directly from inside the nested loop, since a break here would
                        // leave only the inner loop.
                        if (imgs.size() >= 3) return imgs;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing 'name', keeps the paths collected so far rather
            // than dropping them.
            Logger.e("convert() error :: " + e.getMessage());
            e.printStackTrace();
        }
        return imgs;
    }

    /**
     * notesListView 初始化
     */
    public static void initNotesListView(RemoteViews views, Context context, int appWidgetId) {
        Intent intentAdapter = new Intent(context, NotesListWidgetService.class);
        intentAdapter.putExtra("appWidgetId", appWidgetId);
        // Intent.filterEquals ignores extras, so the intent's own URI is set as its data to make
        // it unique per appWidgetId; without this, every instance would share one remote adapter
        // binding.
        intentAdapter.setData(Uri.parse(intentAdapter.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widgetListView, intentAdapter);

        // 创建selectItem的对应intent
        Intent intentSelect = new Intent(context, NotesListWidget.class);
        intentSelect.setAction(NotesListWidgetDeal.CLICK_NOTES_ITEM_ACTION);
        intentSelect.putExtra("appWidgetId", appWidgetId);
        // The same data trick keeps each instance's template intent distinct.
        intentSelect.setData(Uri.parse(intentSelect.toUri(Intent.URI_INTENT_SCHEME)));
        // 创建条目点击的PendingIntent模板
        PendingIntent changeIntent = PendingIntent.getBroadcast(context, new Random().nextInt(100), intentSelect,
                // 显式指定可变性
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The template must be mutable so each list item's fill-in intent can add its extras,
        // which NotesListWidget.onReceive reads as 'NOTES TYPE FLAG' and 'uuid'. The request code
        // is a random value from 0 to 99.
        views.setPendingIntentTemplate(R.id.widgetListView, changeIntent);
    }
}
