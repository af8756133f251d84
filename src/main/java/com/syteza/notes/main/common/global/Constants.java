/*
 * Holds the app-wide constants that other classes share: intent actions and extra keys, keys with
 * their string flag values, numeric codes for drawing tools, note origins and positions, and size
 * or count limits. The class has no state and no methods. Every primitive and String field is a
 * compile-time constant, so callers copy the value in at build time, and changing one means
 * rebuilding every class that uses it. Many groups reuse the same small numbers or strings, so a
 * value only has meaning together with the field or key it is read from.
 */
package com.syteza.notes.main.common.global;

public class Constants {
    /**
     * These operation codes share their strings with the notification flags below. CREATE_NOTE and
     * FINGERPAINTINGON are both "1", and NO_OPERATION and FINGERPAINTINGOFF are both "0", so
     * compare a stored value only against the group it was written from.
     */
    public static final String NO_OPERATION = "0";// 不执行任何操作
    public static final String CREATE_NOTE = "1";// 从华图新建便签
    public static final String PENMODE = "2";// 解锁进入笔模式
    public static final String FINGERPAINTINGON = "1";// 当前通知打开
    public static final String FINGERPAINTINGOFF = "0";// 当前通知关闭
    public static final String DEAUFAULTVALUE = "1";// 默认通知开启
    /**
     * The value stored under GRAFFITISTATE is meant to be one of the string flags FIRSTDOODLE
     * ("0") or MOREDOODLE ("1").
     */
    public static final String GRAFFITISTATE = "graffiti_state";// 涂鸦状态
    public static final String FIRSTDOODLE = "0";//涂鸦是否第一次进入华图开启
    public static final String MOREDOODLE = "1";//以后进入涂鸦状态
    public static final String FINGERPAINTING = "finger_painting";// 手指涂鸦
    public static final int CANVAS_SAVE_ERROR = -1;
    public static final String CANVAS_NAME = "canvas";
    public static final String CANVAS_NIGHT_NAME = "night";
    public static final int SAVE_SELECTION_DELAYED = 50;

    /**
     * Tool indices run from 0 to 4, and the FLOAT_ codes below run from 1 to 5. Each FLOAT_ value
     * is its matching GRAFFITI_TOOL_ value plus one: GRAFFITI_TOOL_LOOP is 2 and FLOAT_SELECT_LOOP
     * is 3. Mapping one set onto the other by value therefore means adding or subtracting one.
     */
    public static final int GRAFFITI_TOOL_PEN = 0;
    public static final int GRAFFITI_TOOL_RUBBER = 1;
    public static final int GRAFFITI_TOOL_LOOP = 2;
    public static final int GRAFFITI_TOOL_AUTOSHAPE = 3;
    public static final int GRAFFITI_TOOL_WRIGHT = 4;

    public static final int FLOAT_PEN = 1;
    public static final int FLOAT_RUBBER = 2;
    public static final int FLOAT_SELECT_LOOP = 3;
    public static final int FLOAT_AUTO_SHAPE = 4;
    public static final int FLOAT_FREE_WRITE = 5;

    /**
     * OBJ_CHAR is U+FFFC, the Unicode object replacement character, which text uses as the
     * placeholder for an embedded non-text object. N_CHAR and NLINE_CHAR both hold a newline, one
     * as a boxed Character for char checks and one as a String for string operations.
     */
    public static final String OBJ_CHAR = "\uFFFC";
    public static final Character N_CHAR = '\n';
    public static final String NLINE_CHAR = "\n";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_App_Secret = "YOUR_WEIXIN_APP_SECRET";
    public static final String KEY_TAKE_PICTURE_FILE = "key_take_picture_file";
    public static final String PEN_NAME = "Lenovo Precision Pen 3";

    // only constant, can not be modified.
    public static final int NOTE_NEW_ADD = 0;
    public static final int NOTE_NEW_WIDGET = 1;
    public static final int NOTE_CLICK_WIDGET = 2;
    public static final int NOTE_NEW_QUICK = 3;
    public static final int NOTE_NEW_SHARE = 4;
    public static final int NOTE_NEW_SHORTCUT_NEW = 5;
    public static final int NOTE_NEW_SHORTCUT_VOICE = 6;

    public static final int ID_LINK_DATA_MESSAGE = 1;

    public static final String LENOVO_RID = "com.syteza.notes";
    public static final String DEVICE_STATE = "lenovo.intent.extra.DEVICE_STATE";
    public static final String INPUT_DEVICE_STATE_CHANGED = "lenovo.intent.action.INPUT_DEVICE_STATE_CHANGED";
    public static final String LENOVO_INTENT_ACTION_PEN_SN = "lenovo.intent.action.PEN_SN";
    public static final String LENOVO_DEVICE_TYPE = "lenovo.intent.extra.LENOVO_DEVICE_TYPE";
    public static final String DEVICE_TYPE = "lenovo.intent.extra.DEVICE_TYPE";
    public static final String ELLIPSIS = "...";
    public static final String ACTION_ENTER_PC_MODE = "zui.intent.action.ENTER_PC_MODE";
    public static final String ACTION_EXIT_PC_MODE = "zui.intent.action.EXIT_PC_MODE";
    public static final String ACTION_UPDATE_GUIDEACTIVITY_SHOW = "com.syteza.notes.UPDATE_GUIDEACTIVITY_SHOW";
    public static final String ACTION_UPDATE_LIST = "com.syteza.notes.UPDATE_LIST";
    public static final String ACTION_UPDATE_LIST_ITEM = "com.syteza.notes.UPDATE_LIST_ITEM";
    public static final String ACTION_UPDATE_LIST_BY_ID = "com.syteza.notes.UPDATE_LIST_BY_ID";
    public static final String ACTION_SAVE_DATA = "com.syteza.notes.SAVE_DATA";
    public static final String ACTION_SYNC_DELETE_NOTE = "com.syteza.notes.SYNC_DELETE_NOTE";
    public static final String KEY_SYNC_DELETE_UUID = "sync_delete_uuid";
    public static final String ACTION_SYNC_UPDATE_LIST = "com.syteza.notes.SYNC_UPDATE_LIST";
    public static final String SHORTCUT_CREATE_NEW_KEY = "create_new_notes";
    public static final String SHORTCUT_VOICE_KEY = "voice_notes";
    public static final String ACTION_CLICK_FINSH = "com.syteza.notes.CLICK_FINSH";
    public static final String ACTION_LOGIN_CHANGE = "com.lenovo.lsf.action.LENOVOUSER_STATUS";
    public static final String ACTION_START_SYNC = "com.syteza.notes.SYNCING";
    public static final String ACTION_ON_SYNC_DATA_END = "com.syteza.notes.SYNC_DATA_END";
    public static final String ACTION_LOGIN_STATUS_CHANGED = "com.syteza.notes.LOGIN_STATUS_CHANGE";
    public static final String ACTION_AUTO_SYNC_STATUS_CHAGNED = "com.syteza.notes.AUTO_SYNC_STATUS_CHAGNED";
    public static final String ACTION_SCROLL_LIST_TO_HEAD = "com.syteza.notes.SCROLL_LIST_TO_HEAD";
    public static final String ACTION_NOTES_BROADCAST_PERMISSION = "com.syteza.notes.broadcast_PERMISSION";
    public static final String ACTION_FULL_SCREEN_NOTE = "com.syteza.notes.FULL_SCREEN_NOTE";
    /**
     * These hold the same strings as the platform's Intent.ACTION_INSERT and Intent.ACTION_EDIT.
     * ACTION_DATE_INTO_EDIT_TYPE is the MIME type of a single calendar event item, so combined
     * with either action it targets a calendar event.
     */
    public static final String ACTION_DATE_INSERT = "android.intent.action.INSERT";
    public static final String ACTION_DATE_INTO_EDIT = "android.intent.action.EDIT";
    public static final String ACTION_DATE_INTO_EDIT_TYPE = "vnd.android.cursor.item/event";

    public static final String HOME_KEY = "homekey";
    public static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    public static final String RECENT_KEY = "recentapps";
    public static final String CLICK_PHOTO_PATH = "photo_path";

    public static final String EXTRA_KEY_LOGIN_STATUS = "status";

    public static final String GOOGLE_CALENDAR = "com.google.android.calendar";
    public static final String ZUI_CALENDAR = "com.syteza.calendar";
    public static final String PACKAGE_CALENDAR = "com.android.calendar";

    /**
     * LONG_GRAFFITI is 0 and SHORT_GRAFFITI is 1, so a default int of 0 reads as the long kind.
     */
    public static final int SHORT_GRAFFITI = 1;
    public static final int LONG_GRAFFITI = 0;

    public static final String CREATE_NOTE_SCREEN_OFF = "create_note_screen_off";
    public static final String IS_CREATE_FROM_OFF_SCREEN = "is_create_from_off_screen";

    public static final String KEY_SHARE_CONTENT = "share_data";
    public static final String SHARE_TYPE_TEXT = "text";
    public static final String SHARE_TYPE_EMAIL = "email";

    /**
     * POS_INVALID is 0 and the named positions are negative sentinels (-1, -2, -3), none of which
     * can equal a positive position value.
     */
    public static final int POS_INVALID = 0;
    public static final int POS_TOP = -1;
    public static final int POS_BOTTOM = -2;
    public static final int POS_CENTER = -3;

    /**
     * MAX_CONTENT_HEIGHT and MAX_IMAGE_LENGTH_ALLOWED further down are both 12000. They are
     * separate fields, so changing one leaves the other as it is.
     */
    public static final int MAX_TITLE_LENGTH = 200;
    public static final int MAX_CONTENT_HEIGHT = 12000;
    public static final int EDGE_LINE_DISPLAY = 1;
    public static final int EDGE_LINE_NOT_DISPLAY = 0;
    public static final int SETTINGS_ON = 1;
    public static final int SETTINGS_OFF = 0;
    public static final int POINT_COUNT_ONE = 1;
    public static final int POINT_COUNT_TWO = 2;
    public static final int POINT_COUNT_THREE = 3;
    public static final int CLEAR_CHECK_ID = -1;

    public static final String NOTE_EDIT_CONNTENT = "note_edit_content";

    public static final String LANDING_PAGE_FLAG = "landing_page_flag";
    public static final String LANDING_PAGE_ALREADY_SHOW = "1";
    public static final String LANDING_PAGE_NOT_SHOW = "0";
    public static final String AUTO_SHAPE_GUIDE_DIALOG_FLAG = "auto_shape_dialog_flag";
    public static final String AUTO_SHAPE_GUIDE_DIALOG_NOT_SHOW = "0";
    public static final String AUTO_SHAPE_GUIDE_DIALOG_ALREADY_SHOW = "1";
    /**
     * MAX_CHARACTER_NUMBER (20000) is ten times MAX_DRAG_SHADOW_TEXT_NUMBER (2000), so a drag
     * shadow covers at most a tenth of the largest allowed text.
     */
    public static final int MAX_CHARACTER_NUMBER = 20000;
    public static final int MAX_DRAG_SHADOW_TEXT_NUMBER = 2000;
    public static final int DRAG_TEXT_LINE_MAX_LENGTH = 20;
    public static final String PEN_SET_APP_SHOW = "pen_set_app_show";
    public static final int MAX_PIC_COUNT_FOR_LIST = 3;
    /**
     * The cast narrows the double literal 0.8 to float, giving the same value as writing 0.8f.
     */
    public static final float DOODLE_INIT_ANINT = (float) 0.8;
    public static final int MOVE_DISTANCE = 8;

    //Notepad rely on pad service  path param
    public static final String LOCATION_END = "end";
    public static final String LOCATION_NOT_END = "notEnd";
    public static final String ACTION_LENOVO_DRAF_ACTION = "com.syteza.notes.service";
    public static final String ACTION_LENOVO_DRAF_EVENT = "com.lenovo.dragEvent";
    public static final int TIMELINE_SUPPORTED_VERSION = 553779201;
    /**
     * The thumbnail limit uses a binary multiplier, 32 * 1024 = 32768 bytes. The two image limits
     * below use a decimal one, 600 * 1000 = 600000 bytes, so the units are not alike.
     */
    public static final int WX_THUMB_IMAGE_SIZE = 32 * 1024;
    // Wechat share picture size,bytes
    public static final int WX_MAX_IMAGE_SIZE = 600 * 1000;
    public static final int WB_MAX_IMAGE_SIZE = 600 * 1000;
    /**
     * Half a second, per the unit given in the trailing comment.
     */
    public static final long TUYA_COPY_DELAY_TIME = 500;//millisecond

    public static final int MAX_IMAGE_NUMBER = 10;
    public static final int IMAGE_BASE_WIDTH = 1308;
    public static final int MAX_TEXT_LENGTH_SHARE_TO_MOMENTS = 2000;
    public static final int MAX_IMAGE_LENGTH_ALLOWED = 12000;
    public static final String FIRSTCREATEDOODLE = "first_create_doodle";

    //request code type
    public static final int REQUEST_CAMERA_CODE = 2000;
    public static final int REQUEST_ALBUM_CODE = 2001;

    //AI Note
    public static final int AI_NOTE_TYPE_OFFLINE_MEETING = 0; //Offline Meeting
    public static final int AI_NOTE_TYPE_ONLINE_CALL = 1; //Online Call
    public static final int AI_NOTE_TYPE_LISTENING = 2; //Listening

    /**
     * This key string differs from ConfigManager's PREF_KEY_XLOG_SYNC_LAST_TIME
     * ("pref_key_xlog_sync_last_time"). Used as stored keys, the two would name separate entries.
     */
    public static final String LAST_XLOG_TIME = "last_xlog_time";//Last xlog sync time
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * The three pieces join into one comma-separated list with no spaces. The second piece starts
     * and ends with a comma, so each join leaves exactly one comma between scope names, for
     * example "...friendships_groups_read,friendships_groups_write...".
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read"
            + ",friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,"
            + "invitation_write";

    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String APPKEY = "YOUR_APP_KEY";
    public static final String WEIBO_PKG_NAME = "com.sina.weibo";
    /**
     * WECHAT_PKG_NAME and WEIXIN_PKG_NAME hold the same string, so a check against either one
     * matches the same package.
     */
    public static final String WECHAT_PKG_NAME = "com.tencent.mm";
    public static final String QQ_PKG_NAME = "com.tencent.mobileqq";
    public static final String WEIXIN_PKG_NAME = "com.tencent.mm";
    public static final String SN = "sn";
    public static final String PEN_SN = "pen_sn";
    public static final String SYNC_DATA_RESULT = "sync_data_result";

    /**
     * DEFAULT_DATA_TYPE is 0, so an int left at its default value reads as the default data type.
     */
    public static final int DEFAULT_DATA_TYPE = 0;
    public static final int MEMO_DATA_TYPE = 1;
    public static final int OTA_DATA_TYPE = 2;
}
