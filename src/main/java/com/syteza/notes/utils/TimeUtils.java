/*
 * Time helpers: the current time formatted by a resource or given pattern, a countdown that hides
 * a view, and an hh:mm:ss formatter.
 */
package com.syteza.notes.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.syteza.notes.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Seven days in milliseconds, 604,800,000; the L suffix makes the final product a long.
     */
    public static final long ONE_WEEK_TIME = 7 * 24 * 60 * 60 * 1000L;
    private TimeUtils(){
    }

    public static String getNowTime(Context context) {
        // The pattern comes from a string resource, so it can differ per locale; formatting uses
        // the default Locale.
        String format = context.getResources().getString(R.string.setting_last_sync_time_format);
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Date curDate =  new Date();
       return formatter.format(curDate);
    }

    public static String getNowTime(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Date curDate =  new Date();
        return formatter.format(curDate);
    }

    /**
     * Five-second timer with one-second ticks that do nothing; onFinish hides the view. The caller
     * must call start().
     */
    public static CountDownTimer voiceReminderTimer(TextView mTvVoiceReminder) {
        return new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mTvVoiceReminder.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Zero-pads each part below 10; e.g. 3725 gives 1, 2 and 5, so 01:02:05. Hours are not capped,
     * so 360000 gives 100:00:00.
     */
    public static String formatSeconds(int seconds){
        int hour = seconds / 3600;
        int minute = (seconds % 3600) / 60;
        int second = seconds % 3600 % 60;
        String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
        String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
        String secondStr = second < 10 ? "0" + second : String.valueOf(second);
        return hourStr + ":" + minuteStr + ":" + secondStr;
    }

}
