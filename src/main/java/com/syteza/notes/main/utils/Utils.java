/*
 * Static helpers shared across the notes app: time formatting for list timestamps, string storage
 * in a private "Notes_sp" preferences file, pattern checks on text (phone, URL, email, line
 * breaks), file and media Uri lookup that switches on Android Q, display and window-state probes,
 * and small UI helpers. Many methods reach the app through MainApplication.getInstance() rather
 * than a passed Context, so the application singleton must exist before they run. The list-time
 * path goes getListModifiedTime, then getYear and getMonthDay, then one of the full formatters,
 * which calls getTimeAmPm and, for Chinese, getChineseAmPm. Shared static state includes one
 * reused Toast and the phoneNumber string.
 */
package com.syteza.notes.main.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.utils.FilePath;
import com.syteza.notes.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具类
 */
public class Utils {

    private static long lastClickTime;
    /**
     * SharedPreferences name
     */
    private static final String SHARED_PREFERENCES_NAME = "Notes_sp";
    /**
     *SharedPreferences key of phone IMEI
     */
    private static final String SP_KEY_IMEI = "sp_key_imei";
    /**
     * Used in two places: as the prefix of the FileProvider authority (".fileprovider" is
     * appended) and as the exact process name matched in appRunForeground.
     */
    private static final String APP_PACKAGE = "com.syteza.notes";

    /**
     * 以资源中定义的年月日时分格式显示时间
     *
     * @param ts long 类型的时间
     * @return String 类型的时间串
     */
    public static String getYearMonthDayHourMinute(long ts) {
        // The pattern is read from string resources on each call, so output follows the current
        // resource locale; building a new SimpleDateFormat each time keeps these static methods
        // from sharing one mutable formatter across threads.
        SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.date_format_year_month_day_hour_min), Locale.getDefault());
        return sdf.format(new Date(ts));
    }

    /**
     * 以资源中定义的年月日格式显示时间
     *
     * @param aTime long 类型的时间
     * @return String 类型的时间串
     */
    public static String getYearMonthDay(long aTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.date_format_year_month_day), Locale.getDefault());
        return sdf.format(new Date(aTime));
    }

    /**
     * 获取时间串，显示12小时
     *
     * @param ts:long
     *            时间串
     * @return 字符串
     */
    public static String getYearMonthDayHourMinuteIn12Hour(long ts) {
        // The label is computed first because the Chinese branch embeds it inside the pattern; it
        // is an empty string when the system uses 24-hour time.
        String amPm = getTimeAmPm(MainApplication.getInstance(), ts);
        SimpleDateFormat sdf = null;
        String hour = null;
        try {
            if (Utils.isChinese()) {
                // The label's Chinese characters are not ASCII pattern letters, so
                // SimpleDateFormat copies them through as literal text, giving the resource date,
                // a space, the label, then the hour without a leading zero.
                sdf = new SimpleDateFormat(getContext().getString(R.string.date_format_year_month_day) + " " + amPm + " h:mm", Locale.getDefault());
            } else {
                // Other locales use a fixed "MMM d, yyyy,h:mm" shape, and the label is appended
                // after a space at the end instead of placed before the time.
                sdf = new SimpleDateFormat("MMM d, yyyy,h:mm", Locale.getDefault());
            }

            String dateString = "";
            if (Utils.isChinese()) {
                dateString = sdf.format(new Date(ts));
            } else {
                dateString = sdf.format(new Date(ts)) + " " + amPm;
            }
            return dateString;
        } catch (Exception e) {
            Logger.e("normalize error , pattern :: " + hour);
            e.printStackTrace();
        }
        // Any exception while building or applying the pattern, such as an invalid resource
        // pattern, yields a single space rather than null, so the contains and replace calls in
        // getListModifiedTime still work.
        return " ";
    }

    /**
     * 以资源中定义的年格式显示年
     *
     * @param aTime long 类型的时间
     * @return String 类型的时间串
     */
    public static String getYear(long aTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.date_format_year), Locale.getDefault());
        return sdf.format(new Date(aTime));
    }

    /**
     * 以资源中定义的月日格式显示月份
     *
     * @param aTime long 类型的时间
     * @return String 类型的时间串
     */
    public static String getMonthDay(long aTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.date_format_month_day), Locale.getDefault());
        return sdf.format(new Date(aTime));
    }

    /**
     * 列表界面显示的时间规则是：
     * ♦今天只显示时间
     * ♦当年非今天：显示月日
     * ♦往年：显示年月日
     *
     * @param ts 时间戳
     * @return 需要时间
     */
    public static String getListModifiedTime(long ts) {
        // Today's year and month-day, in the same resource formats, are searched for as substrings
        // of the full timestamp text to choose between three outputs: time only, month-day, or
        // year-month-day.
        String currentYear = getYear(System.currentTimeMillis());
        String currentMonthDay = getMonthDay(System.currentTimeMillis());
        // The full text follows the system 24-hour setting, so on 12-hour systems it carries the
        // morning or afternoon label.
        String dateResult = isSystem24Hour()? getYearMonthDayHourMinute(ts) : getYearMonthDayHourMinuteIn12Hour(ts);

        // For example, if the full text is "Y M-D 14:30" and both Y and M-D equal today's pieces,
        // both are removed and trim leaves "14:30"; if only Y matches, the result is rebuilt with
        // getMonthDay instead of trimmed.
        if (dateResult.contains(currentYear) && dateResult.contains(currentMonthDay)) {
            dateResult = dateResult.replace(currentYear, "");
            dateResult = dateResult.replace(currentMonthDay, "");
            dateResult = dateResult.trim();
        } else if (dateResult.contains(currentYear)) {
            dateResult = getMonthDay(ts);
        } else {
            dateResult = getYearMonthDay(ts);
        }

        return dateResult;
    }

    /**
     * 判断时间戳是否早于今天
     * @param ts 时间戳
     * @return true :是， false:否
     */
    public static boolean isBehindDayTime(long ts) {
        // Compares calendar year and day-of-year in the default time zone. The same day returns
        // false, any earlier day returns true, and a future day returns false; for example, target
        // day 40 and today day 41 of the same year gives true.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts);
        int targetYear = calendar.get(Calendar.YEAR);
        int targetYearDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int todayYear = calendar.get(Calendar.YEAR);
        int todayYearDay = calendar.get(Calendar.DAY_OF_YEAR);
        if (targetYearDay == todayYearDay && targetYear == todayYear) {
            return false;
        }

        // Equality was already handled above, so the >= here only acts as > for the day-of-year
        // part.
        if (todayYear > targetYear || (todayYear == targetYear && todayYearDay >= targetYearDay)) {
            return true;
        }

        return false;
    }

    /**
     * 判断系统语言是否是中文
     *
     * @return true是中文 false非中文
     */
    public static boolean isChinese() {
        // Reads the system-wide locale from Resources.getSystem(), not the app's configuration, so
        // an app-level locale override does not change the result. Matching with contains also
        // accepts variants with a script suffix such as "zh_CN_#Hans", while plain "zh" or "zh_SG"
        // return false.
        String systemLanguage = Resources.getSystem().getConfiguration().locale.toString();
        if (!TextUtils.isEmpty(systemLanguage)
                && (systemLanguage.contains("zh_CN") || systemLanguage.contains("zh_TW")
                    || systemLanguage.contains("zh_HK") || systemLanguage.contains("zh_MO")) ) {
            return true;
        }

        Logger.d("isChinese language: " + systemLanguage);

        return false;
    }

    /**
     * 判断系统是否是24小时格式
     *
     * @return true是 false否
     */
    public static boolean isSystem24Hour() {
        // Uses the application instance, while getTimeAmPm checks the same setting through the
        // Context it is given.
        return DateFormat.is24HourFormat(MainApplication.getInstance());
    }

    /**
     * 根据时间戳判断上下午
     *
     * @param ts 时间戳
     * @return 字符穿12小时制，如果是24小时则为""空字符串
     */
    public static String getTimeAmPm(Context context, long ts) {
        // Returning the empty string in 24-hour mode lets callers concatenate the label without
        // checking for it.
        String regex = "";
        boolean isSystem24Hour = DateFormat.is24HourFormat(context);
        if (isSystem24Hour) {
            return regex;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts);

        if (Utils.isChinese()) {
            regex = getChineseAmPm(context, calendar);
        } else {
            // Calendar.AM_PM is 0 for times before noon; non-Chinese locales get only two labels,
            // while Chinese gets the five hour bands below.
            if (calendar.get(Calendar.AM_PM) == 0) {
                regex = getContext().getString(R.string.day_morning);
            } else {
                regex = getContext().getString(R.string.day_afternoon);
            }
        }

        return regex;
    }

    /**
     * 获取中文样式的上下午
     *
     * @param calendar 日历类
     * @return 黎明、上午、正午、下午、傍晚
     */
    private static String getChineseAmPm(Context context, Calendar calendar) {
        // HOUR_OF_DAY runs 0 to 23. The bands are 0–5 dawn, 6–11 morning, 12 noon, 13–18 afternoon
        // and 19–23 evening; for example, 17:40 has hour 17 and gets day_afternoon. day_morning
        // and day_afternoon are the same resources used by the non-Chinese path.
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        String amPmStr = "";
        if ((currentHour >= 0 && currentHour <= 5) || currentHour == 24) {
            amPmStr = context.getResources().getString(R.string.day_dawn);
        } else if (currentHour >= 6 && currentHour <= 11) {
            amPmStr = context.getResources().getString(R.string.day_morning);
        } else if (currentHour >= 12 && currentHour <= 12) {
            amPmStr = context.getResources().getString(R.string.day_midnoon);
        } else if (currentHour >= 13 && currentHour <= 18) {
            amPmStr = context.getResources().getString(R.string.day_afternoon);
        } else if (currentHour >= 19 && currentHour <= 23) {
            amPmStr = context.getResources().getString(R.string.day_evening);
        }

        return amPmStr;
    }

    /**
     * 返回默认SharedPreferences
     *
     * @return 默认SharedPreferences
     */
    public static SharedPreferences getDefaultPreferences() {
        // This is the app's default preferences file, separate from the "Notes_sp" file used by
        // the helpers below, so values saved with save2SharedPreferences are not visible here.
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
    }

    /**
     * 保存指定内容到SharedPreferences文件
     *
     * @param key      SP的key
     * @param contents 指定的内容
     * @return true/false
     */
    public static boolean save2SharedPreferences(String key, String contents) {
        // commit writes to disk synchronously and returns whether the write succeeded, which is
        // the boolean passed back; the calling thread blocks until then.
        SharedPreferences.Editor editor = MainApplication.getInstance()
                .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, contents);
        return editor.commit();
    }

    /**
     * 读取SharedPreferences文件中指定key的内容
     *
     * @param key      SP的key
     * @param nullStr  SP中未找到时，返回的结果
     * @return  指定的结果
     */
    public static String getStringFromSharedPreferences(String key, String nullStr) {
        SharedPreferences share = MainApplication.getInstance()
                .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The default is returned only when the key is absent; a key holding a non-String value
        // makes getString throw ClassCastException.
        return share.getString(key, nullStr);
    }

    /**
     * 保存指定内容到SharedPreferences文件
     *
     * @param key      SP的key
     * @param contents 指定的内容
     * @return true/false
     */
    public static boolean saveIntSharedPreferences(String key, int contents) {
        SharedPreferences.Editor editor = MainApplication.getInstance()
                .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, contents);
        // Same synchronous commit as save2SharedPreferences, into the same "Notes_sp" file.
        return editor.commit();
    }

    /**
     * 读取SharedPreferences文件中指定key的内容
     *
     * @param key          SP的key
     * @param defaultValue SP中未找到时，返回的结果
     * @return 指定的结果
     */
    public static int getIntFromSharedPreferences(String key, int defaultValue) {
        SharedPreferences sp = MainApplication.getInstance()
                .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // As with strings, a key stored with another type makes getInt throw ClassCastException
        // rather than returning the default.
        return sp.getInt(key, defaultValue);
    }

    /**
     * dp转像素单位
     *
     * @param context  mContext
     * @param dpValue  dp值
     * @return 像素
     */
    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel; for
        // example, density 2.0 and 24.3 dp give 48.6 + 0.5 = 49.1, which becomes 49.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Bitmap转圆角Drawable
     *
     */
    public static Drawable bitmap2RadiusDrawable(ImageView modelIv, Bitmap bitmap) {
        // The view is used only to get Resources for density. The radius of 12 is in raw pixels,
        // not dp, so the corner looks smaller on denser screens.
        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(
                modelIv.getResources(), bitmap);
        // 半径12px设置为圆角
        roundDrawable.setCornerRadius(12);
        return roundDrawable;
    }

    /**
     * Toast对象，保证每次页面上只显示一个Toast信息
     */
    private static Toast toast;

    /**
     * 提示信息，使用static Toast对象设定好text后使用，避免弹出多个提示
     *
     * @param context mContext
     * @param msg     提示信息
     */
    public static void showToast(Context context, String msg) {
        // The first call creates the single Toast with that caller's Context and keeps it in a
        // static field for the process lifetime; later calls only replace its text and show it
        // again, so messages never stack.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * 提示信息，使用static Toast对象设定好text后使用，避免弹出多个提示
     *
     * @param context mContext
     * @param id      提示信息的ID
     */
    public static void showToast(Context context, int id) {
        // Shares the same static Toast as the String overload, so the two overloads replace each
        // other's message.
        if (toast == null) {
            toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
        } else {
            toast.setText(id);
        }
        toast.show();
    }

    /**
     * 固话号码正则
     */
    public static String landlinePhoneRegexp = "(?:(\\(\\+?86\\))(0[0-9]{2,3}\\-?)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?)|(?:(86-?)?(0[0-9]{2,3}\\-?)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?)";

    /**
     * 手机号码正则
     */
    public static String mobilePhoneRegexp = "(?:(\\(\\+?86\\))((13[0-9]{1})|(14[5,7]{1})|(15[0-9]{1})|(17[03,6-8]{1})|(18[0-9]{1})|(19[0139]{1}))+\\d{8})|(?:86-?((13[0-9]{1})|(14[5,7]{1})|(15[0-9]{1})|(17[03,6-8]{1})|(18[0-9]{1})|(19[0139]{1}))+\\d{8})|(?:((13[0-9]{1})|(14[5,7]{1})|(15[0-9]{1})|(17[03,6-8]{1})|(18[0-9]{1})|(19[0139]{1}))+\\d{8})";

    /**
     * 手机号码简单正则
     */
    public static String mobilePhoneSimpleRegexp = "^1([345789])\\d{9}$";

    /**
     * 判断是否是电话号码的正则
     */
    public static String phoneNoPatternString = "(?:" + mobilePhoneSimpleRegexp + "|" + landlinePhoneRegexp + ")";

    /**
     * Accepts an optional http, ftp or https scheme, then a host of word characters, dashes and
     * underscores with at least one dot-separated label, then an optional path-like tail.
     */
    public static String uriPatternString = "((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";

    /**
     * 是否电话号码
     *
     * @param string
     * @return true/false
     */
    public static boolean isPhoneNumber(String string) {
        // matches() requires the whole string to fit. The combined pattern is the simple 11-digit
        // mobile form or the landline form; the longer mobilePhoneRegexp is not part of it. So
        // "13812345678" passes, while "+8613812345678" fails both branches because neither allows
        // a leading '+' without parentheses.
        if (Pattern.compile(phoneNoPatternString).matcher(string).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否是一个网址
     *
     * @param string
     * @return true/false
     */
    public static boolean isUri(String string) {
        // Whole-string match, so "example.com" passes without a scheme, while "localhost" fails
        // because at least one dot is required.
        if (Pattern.compile(uriPatternString).matcher(string).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否为Email
     *
     * @param string 字符串
     * @return 正确，否则
     */
    public static boolean isEmail(String string) {
        try {
            String emailRegex = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$";
            return Pattern.compile(emailRegex).matcher(string).matches();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 查询某个包是否存在
     *
     * @param context     mContext
     * @param packageName 包名
     * @return 存在true/不存在false
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Flags 0 requests basic info only. True only when getPackageInfo returned an object; a
        // missing package throws NameNotFoundException, which is logged and gives false.
        PackageInfo packageInfo = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(packageName + " Name Not Found.");
        }
        return packageInfo != null;
    }

    /**
     * 获取指定包信息
     *
     * @param context   mContext
     * @param pkgName   包名
     * @return  包信息
     */
    public static PackageInfo getPkgInfo(Context context, String pkgName) {
        // Same lookup as isPackageInstalled but hands back the PackageInfo, or null when the
        // package is missing or no PackageManager is available.
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                return pm.getPackageInfo(pkgName, 0);
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("getPkgInfo:" + e.getMessage());
            return null;
        }
    }

    /**
     * 获取inputstream中的内容，优先按GBK解码，含无法解码的字符时改用UTF-8
     *
     * @param inStream  输入流
     * @return 输出流内容
     * @throws IOException 读取失败
     */
    public static String inputStream2Byte(InputStream inStream) throws IOException {
        // Reads the whole stream into memory in 1 KB chunks. The stream itself is left open for
        // the caller to close; closing the ByteArrayOutputStream has no effect on the buffered
        // bytes.
        Logger.v("inputStream2Byte");
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        // GBK is tried first. If any byte sequence was invalid, the decoder inserts U+FFFD, and
        // the bytes are decoded again as UTF-8. UTF-8 text that happens to decode as GBK without
        // any U+FFFD keeps the GBK result.
        String outStr = outStream.toString("GBK");
        if (outStr.contains("\uFFFD")) {
            Logger.v("inputStream2Byte ::: string is not GBK");
            outStr = outStream.toString("UTF-8");
        }
        return outStr;
    }

    /**
     * 获取手机唯一标识符
     *
     * @return 手机唯一标识符，读取不到则返回空
     */
    public static String getImeiString() {
        // Cached in "Notes_sp" under sp_key_imei: the first call with no cached value asks
        // TelephonyManager, and only a non-empty result is saved, so later calls skip the
        // telephony lookup.
        String imei = null;
        try {
            imei = getStringFromSharedPreferences(SP_KEY_IMEI, "");
            if (TextUtils.isEmpty(imei)) {
                TelephonyManager telephonyManager = (TelephonyManager) MainApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId can throw SecurityException when the app lacks permission; the catch
                // below logs it and leaves imei as it was after the preferences read.
                imei = telephonyManager.getDeviceId();

                if (!TextUtils.isEmpty(imei)) {
                    save2SharedPreferences(SP_KEY_IMEI, imei);
                }
            }
        } catch (Exception e) {
            Logger.e("getImeiString error :: " + e.getMessage());
        }
        // Normalizes null, for example a null id from TelephonyManager, to an empty string, so
        // callers never receive null.
        if (null == imei) {
            return "";
        }
        return imei;
    }

    /**
     * 复制到剪贴板的ClipData.Item的Label
     */
    private static final CharSequence NOTES_CLIP_DATA_LABEL = "notesClipData";

    /**
     * 将String类型的内容复制到剪贴板中
     *
     * @param context Context
     * @param content 指定内容
     */
    public static void copyString2Clipboard(Context context, String content) {
        // A null context returns before any clipboard or Toast access.
        if (context == null) {
            return;
        }
        // 剪贴板管理工具类
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // 复制，第二个参数就是要复制的内容
        if (clipboardManager != null) {
            // The clip is stored as plain text under NOTES_CLIP_DATA_LABEL, replacing whatever was
            // on the primary clipboard.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(NOTES_CLIP_DATA_LABEL, content));
        }
        showToast(context, context.getResources().getString(R.string.copy2clipboard));
    }

    /**
     * Returns the application context, not tied to any Activity; the formatters and Uri helpers
     * resolve resources and services through it.
     */
    public static Context getContext() {
        return MainApplication.getInstance().getApplicationContext();
    }

    /**
     * Build.VERSION_CODES.M is API level 23.
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 获得当前路径Uri值
     *
     * @param path 文件路径
     * @return uri
     */
    public static Uri getUriFromPath(String path) {
        return FileProvider.getUriForFile(Utils.getContext(), APP_PACKAGE + ".fileprovider", new File(path));
    }
    /**
     * From Android Q on, the file gets a FileProvider Uri. Before that, the MediaStore images row
     * whose DATA column equals the path is looked up and its _ID appended, giving null when the
     * file is not indexed. The cursor is closed whether or not a row was found.
     */
    public static Uri getCurImageUri(String picPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getUriFromPath(picPath);
        } else {
            Uri uri = null;
            Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = Utils.getContext().getContentResolver().query(imgUri, null,
                    MediaStore.Images.Media.DATA + "=?", new String[]{picPath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(imgUri, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
            }
            if (cursor != null) {
                cursor.close();
            }
            return uri;
        }
    }

    /**
     * Same two-way lookup as getCurImageUri, but against MediaStore.Audio; the picPath parameter
     * here carries an audio file path.
     */
    public static Uri getCurVoiceUri(String picPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getUriFromPath(picPath);
        } else {
            Uri uri = null;
            Uri imgUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = Utils.getContext().getContentResolver().query(imgUri, null,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{picPath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(imgUri, cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
            }
            if (cursor != null) {
                cursor.close();
            }
            return uri;
        }
    }

    /**
     * 通过PackageManager获取微信Id
     *
     * @return String
     */
    public static String getWeChatAppId() {
        // Reads a string meta-data entry from the app's own manifest. The initial value survives
        // only when there is no PackageManager or the lookup throws; if the bundle exists but
        // lacks the key, getString returns null and that null is returned.
        String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
        Context context = getContext();
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (null != appInfo) {
                    WECHAT_APPID = appInfo.metaData.getString("WeChatAppId");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("getWeChatAppId error : " + e.getMessage());
        }

        return WECHAT_APPID;
    }

    /**
     * 从drawable对象中获取bitmap
     *
     * @param context       mContext
     * @param drawableResId 资源Id
     * @return Bitmap
     */
    public static Bitmap getBitmapFromDrawable(Context context, int drawableResId) {
        // A BitmapDrawable hands back its own backing bitmap, not a copy. Vector drawables are
        // drawn onto a new ARGB_8888 bitmap at their intrinsic pixel size. Any other type,
        // including a null drawable, throws IllegalArgumentException.
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable || drawable instanceof VectorDrawableCompat) {
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }

        throw new IllegalArgumentException("unsupported drawable type");
    }

    /**
     * 删除文件
     *
     * @param context mContext
     * @param uri     文件的Uri
     * @return boolean true/false
     */
    public static boolean deleteFile(Context context, Uri uri) {
        // Before Q, the Uri is turned into a filesystem path by FilePath.getPath and only an
        // existing regular file is deleted; an unresolved path, a missing file or a directory
        // gives false. From Q on, ContentResolver.delete is used, and true means exactly one row
        // was removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String filePath = FilePath.getPath(context, uri);
            if (filePath != null) {
                File file = new File(filePath);

                if (file.exists() && file.isFile()) {
                    return file.delete();
                }
            }
        } else {
            ContentResolver resolver = context.getContentResolver();
            return resolver.delete(uri, null, null) == 1;
        }
        return false;
    }

    /***
     * 判断是否是全屏模式
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isFullScreen(Activity context) {
        // Converts the configuration's screen size from dp to pixels and subtracts it from the
        // real display size. Full screen is inferred only when the width gap is 0 and the height
        // gap equals exactly 48 dp in pixels. For example, at density 3 with real height 2400 and
        // screenHeightDp 752: 2400 - 2256 = 144 = 48 × 3, so the result is true. A one-pixel
        // rounding difference gives false, and any exception also gives false.
        try {
            int screenH = context.getResources().getConfiguration().screenHeightDp;
            int windowW = context.getResources().getConfiguration().screenWidthDp;
            int sH = Utils.dp2px(context, screenH);
            int sW = Utils.dp2px(context, windowW);
            int navigateH = Utils.dp2px(context, 48);
            WindowManager windowManager = context.getWindowManager();
            if (windowManager != null) {
                Display d = windowManager.getDefaultDisplay();  // 为获取屏幕宽、高
                if (d != null) {
                    DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                    d.getRealMetrics(realDisplayMetrics);
                    int realHeight = realDisplayMetrics.heightPixels;
                    int realWidth = realDisplayMetrics.widthPixels;
                    sH = realHeight - sH;
                    sW = realWidth - sW;

                    if (sW == 0 && sH == navigateH) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Return codes of getSplitScreenOrder: 0 when neither split-screen marker is found, 1 for the
     * primary pane, 2 for the secondary pane.
     */
    public static final int SPLIT_SCREEN_ORDER_NULL = 0;
    public static final int SPLIT_SCREEN_ORDER_PRIMARY = 1;
    public static final int SPLIT_SCREEN_ORDER_SECONDARY = 2;

    /**
     * 获取分屏顺序
     * @param activity Activity
     * @return 0 未知， 1主屏，2非主屏
     */
    public static int getSplitScreenOrder(Activity activity) {
        // Detects the pane by searching the text of Configuration.toString() for windowing-mode
        // markers, so the result depends on that string's wording rather than on a public field;
        // full-screen or free-form windows return SPLIT_SCREEN_ORDER_NULL.
        String configuration = activity.getResources().getConfiguration().toString();
        Logger.d("getSplitScreenNumber:: " + configuration);
        String WINDOW_MODE_PRIMARY = "mWindowingMode=split-screen-primary";
        if (configuration.contains(WINDOW_MODE_PRIMARY)) {
            return SPLIT_SCREEN_ORDER_PRIMARY;
        }
        String WINDOW_MODE_SECONDARY = "mWindowingMode=split-screen-secondary";
        if (configuration.contains(WINDOW_MODE_SECONDARY)) {
            return SPLIT_SCREEN_ORDER_SECONDARY;
        }
        return SPLIT_SCREEN_ORDER_NULL;
    }

    /**
     * 获取当前应用是否为深色模式
     * @param context Context
     * @return true/false
     */
    public static boolean getDarkModeStatus(Context context) {
        // Reads the night bits of this context's resolved configuration, which reflects the mode
        // the app is actually using. getSystemDarkModeStatus below reads the system setting
        // instead.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return (mode == Configuration.UI_MODE_NIGHT_YES);
    }

    /**
     * 获取当前深色模式是否开启
     * @param context Context
     * @return true/false
     */
    public static boolean getSystemDarkModeStatus(Context context) {
        if (null == context) {
            return false;
        }

        // Only MODE_NIGHT_YES counts; MODE_NIGHT_AUTO and custom modes return false even while the
        // screen is currently dark.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (null == uiModeManager) {
            return false;
        }

        return uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
    }

    /**
     * Process-wide value shared by every caller; the setter, the getter and direct field access
     * all touch the same string, which starts out empty.
     */
    public static String phoneNumber = "";

    public static void setPhoneNumber(String phoneNumber) {
        Utils.phoneNumber = phoneNumber;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Filter all blanks from string.
     * @param str
     * @return String without blanks.
     */
    public static String replaceBlank(String str) {
        // The "\\s*" alternative matches runs of whitespace and also the empty string at each
        // position, so replaceAll removes every whitespace character. For example, "a b\tc\n"
        // becomes "abc", and null gives "".
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Judge whether the string is blank line.
     * @param str
     * @return True if str is empty or has blank line. Otherwise false.
     */
    public static boolean isBlankLine(String str) {
        // Null or empty input counts as blank. Otherwise the result is true only when an LF is
        // followed by optional whitespace and then a CR: "x\n\r" gives true, but "a\n\nb" gives
        // false because no CR follows.
        boolean blankLine = true;
        if (!TextUtils.isEmpty(str)) {
            Pattern p = Pattern.compile("\n\\s*\r");
            Matcher m = p.matcher(str);
            blankLine = m.find();
        }
        return blankLine;
    }

    /**
     * Judge whether the string contains a line break.
     * @param str
     * @return True if str has a line break. Otherwise false.
     */
    public static boolean isNextLineChar(String str) {
        if (str == null) {
            return false;
        }
        // Matches CRLF, a lone LF, or a CR not preceded by LF, so any single line break of the
        // three common kinds is enough to return true.
        Pattern p = Pattern.compile("\r?\n|(?<!\n)\r");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 判断前置应用是不是Notes
     * @param context Context
     * @return true/false
     */
    public static boolean appRunForeground(Context context) {
        // 参数检查
        if (context == null) {
            // A null context is reported as not in the foreground, without querying
            // ActivityManager.
            Logger.w("context is null return false");
            return false;
        }

        // ActivityManager为空，直接返回false
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
        //进程信息对象为null，直接返回false
        if (apps == null) {
            return false;
        }
        // Only a process whose name equals APP_PACKAGE exactly and has IMPORTANCE_FOREGROUND
        // counts; processes named with a ":suffix" never match.
        for (ActivityManager.RunningAppProcessInfo app : apps) {
            //进程优先级，如果进程前台优先级正在运行，则是前台显示
            if (APP_PACKAGE.equals(app.processName)
                    && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Logger.i("appRunForeground return true");
                return true;
            }
        }
        return false;
    }

    /***
     * 验证Intent能否被解析
     *
     * @param context 应用上下文
     * @param intent 验证intent
     * @param packageNames 外部opt设置可用于支持的包名列表，如果列表为空则验证action能否被解析
     * @return true/false
     */
    public static boolean isIntentAvailable(Context context, Intent intent, List<String> packageNames) {
        // Null input is rejected before the PackageManager is queried.
        if(context ==null || intent ==null) {
            Logger.e("context and intent need not null!");
            return false;
        }

        PackageManager pm = context.getPackageManager();
        if(pm == null) {
            Logger.e("getPackageManager is null.");
            return false;
        }
        // MATCH_DEFAULT_ONLY limits results to activities that declare CATEGORY_DEFAULT, the same
        // set startActivity considers for implicit intents.
        int flags = PackageManager.MATCH_DEFAULT_ONLY;

        List<ResolveInfo> infos = pm.queryIntentActivities(intent, flags);
        if(infos==null || infos.size() == 0) {
            Logger.d(intent.getAction()+" queryIntentActivities is null or empty.");
            return false;
        }

        // A null list accepts any resolving activity. An empty list, unlike null, matches nothing
        // in the loop below and yields false.
        if(packageNames==null)
            return true;

        for(ResolveInfo info:infos) {
            if(packageNames.contains(info.activityInfo.packageName))
                return true;
        }
        return false;
    }


    /**
     * 判断是否可以使用pen书写
     *
     * @param context
     * @return
     */
    public static boolean isWritingEnable(Context context) {
        // 录音时，菜单栏不显示“手写” item
        if (com.syteza.notes.utils.DeviceUtils.isVoicing()) {
            // Three gates are checked in order: no voice recording in progress, the pen free-write
            // secure setting equal to 1, and the pen accessibility service enabled. The first one
            // that fails returns false.
            Logger.d("isWritingEnable isVoicing return");
            return false;
        }

        //检测刷笔开关状态
        int penSwitch = Settings.Secure.getInt(
                context.getContentResolver(), "pen_set_freewrite_on", 0);
        // A missing setting reads as the default 0, so the feature counts as disabled unless the
        // value is exactly 1.
        if (penSwitch != 1) {
            Logger.d("isWritingEnable penSwitch return");
            return false;
        }

        //检测是否有刷笔服务
        String contains = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // ENABLED_ACCESSIBILITY_SERVICES holds colon-separated component names and is tested by
        // substring containment; a null or empty value fails this gate.
        if (TextUtils.isEmpty(contains)
                || !contains.contains("com.lenovo.penservice/com.lenovo.penservice.service.ViewEventService")) {
            Logger.d("isWritingEnable isContains return");
            return false;
        }
        return true;
    }

    /**
     * 判断触摸点是否在view内
     * @param view target view
     * @param x point x
     * @param y point y
     * @return true:触摸点在view内； false:触摸点不在view内
     */
    public static boolean isTouchPointInView(ImageView view, int x, int y) {
        // getLocationOnScreen gives screen coordinates, so x and y must be screen-based (raw touch
        // coordinates), not view-local. Edges are inclusive and the measured size is used: a view
        // at (100, 200) with width 50 has right = 150, and x = 150 counts as inside.
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left && x <= right;
    }

    /**
     * 返回RTL布局
     *
     * @return 如果RTL则返回true，如果为LTR则返回false;
     */
    public static boolean isRTL() {
        // Based on the default Locale, not on a view's resolved layout direction, so locales such
        // as Arabic or Hebrew return true even if a view overrides its direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void sharePictures(Context context, Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent,
                context.getResources().getString(R.string.share_dialog_title)));
    }

}
