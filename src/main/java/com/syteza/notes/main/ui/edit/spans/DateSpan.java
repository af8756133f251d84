/*
 * Clickable date text in a note, drawn in the span color, that offers a dialog to add a calendar
 * reminder or copy the date. A click first checks that a calendar intent can be handled. The
 * dialog reports the tap and the chosen action to UeAnalyze under two event ids, reusing one map
 * across its callbacks. getDateIntent builds the intent for both the check and the reminder, which
 * remindEvent fills with times derived from begin and end.
 */
package com.syteza.notes.main.ui.edit.spans;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.calrorix.sdk.bubble.BubbleUtils;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.main.R;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zui.app.ActionDialog;

public class DateSpan extends ClickableSpan {
    private static final String TAG = "DateSpan";

    private String date;
    private long begin;
    private long end;
    private Activity activity;
    private String body;

    public DateSpan(Activity activity, String currentDate, String body, long begin, long end) {
        this.activity = activity;
        date = currentDate;
        this.body = body;
        this.begin = begin;
        this.end = end;
    }

    @Override
    public void onClick(View widget) {
        // This is the same kind of intent that remindEvent later launches, so the check matches
        // what the reminder will open; if the utility reports it unavailable, the click does
        // nothing.
        Intent intent = getDateIntent(activity);
        List<String> list = new ArrayList<>();
        list.add("com.google.android.calendar");
        list.add("com.syteza.calendar");
        if (!Utils.isIntentAvailable(activity,intent,list)){
            return;
        }
        showDateDialog(activity);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(activity.getColor(R.color.span_color));
    }

    private void showDateDialog(Activity activity) {
        // ZNO115 records only that a date span (type 1) was tapped; ZNO116 below records which
        // action followed.
        HashMap<String, String> spanClick = new HashMap<>();
        spanClick.put("type", "1");
        UeAnalyze.getInstance().onAppEvent("ZNO115", spanClick);
        Logger.d("notesBigData zno115 data: " + spanClick);

        HashMap<String, String> dateClick = new HashMap<>();
        dateClick.put("type", "1");
        ActionDialog.Builder builder = new ActionDialog.Builder(activity);
        // which is the row index in R.array.data_span_items, so the case order must follow that
        // array.
        builder.setOptionItems(R.array.data_span_items, (dialog, which) -> {
            switch (which) {
                case 0:
                    //remind
                    dateClick.put("function", "1");
                    remindEvent(activity, body, begin, end);
                    sendEvent(dateClick);
                    break;
                case 1:
                    //copy
                    dateClick.put("function", "7");
                    Utils.copyString2Clipboard(activity, date);
                    sendEvent(dateClick);
                    break;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel is reported as function 8, next to 1 for remind and 7 for copy.
                dateClick.put("function", "8");
                sendEvent(dateClick);
            }
        });
        builder.show();
    }

    private void sendEvent(HashMap<String, String> map) {
        UeAnalyze.getInstance().onAppEvent("ZNO116", map);
        Logger.d("notesBigData zno116 dateClick: " + map);
    }

    private Intent getDateIntent(Context context) {
        Intent intent;
        // With the stock calendar package present, an ACTION_INSERT on the URI from BubbleUtils is
        // used; otherwise a generic ACTION_EDIT with the event MIME type lets any handler of that
        // type respond.
        String dateString = BubbleUtils.getCalenderEventUrl();
        if (Utils.isPackageInstalled(context, "com.android.calendar")) {
            intent = new Intent(Intent.ACTION_INSERT).setData(Uri.parse(dateString));
        } else {
            intent = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event");
        }
        return intent;
    }

    private void remindEvent(Context context, String body, long begin, long end) {
        // Only the first address matched in the body becomes the event location; with no match the
        // extra is put as null.
        List<String> address = BubbleUtils.getAddressFromSmsBodyRegex(body);
        String location = null;
        if (address != null && address.size() > 0) {
            location = address.get(0);
        }
        try {
            // A begin of zero or less counts as no usable time and only shows a toast.
            if (begin > 0) {
                boolean allDay = false;
                if (end > begin) {
                    // 86400000 is one day in milliseconds, so this tests both times against the
                    // same fixed offset within a day; only when both match is the event all-day.
                    if (begin % 86400000L == 57600000L
                            && end % 86400000L == 57600000L) {
                        allDay = true;
                    } else {
                        allDay = false;
                    }
                } else {
                    // Without a later end one is made: begin 60000000 gives end 67200000, two
                    // hours on and not all-day; begin 57600000 matches the offset, so end equals
                    // begin and allDay is true.
                    if (begin % 86400000L != 57600000L) {
                        //不是零点才好获取有效时间
                        end = begin + 7200000L;
                    } else {
                        end = begin;
                        allDay = true;
                    }
                }
                String title = activity.getString(R.string.date_remind_title);
                Intent intent = getDateIntent(context);
                // The editor is prefilled with the derived times, a fixed title string, the note
                // body as description, the first address as location, and the alarm extras.
                intent.putExtra("beginTime", begin)
                        .putExtra("endTime", end)
                        .putExtra("title", title)
                        .putExtra("description", body)
                        .putExtra("hasAlarm", 1)
                        .putExtra("minutes", 30)
                        .putExtra("allDay", allDay)
                        .putExtra("eventLocation", location);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.date_remind_invalid, Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            Logger.e(e.getMessage());
            Toast.makeText(context, R.string.not_found_calendar_app, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e("remindEvent error :: " + e.toString());
            Toast.makeText(context, R.string.date_remind_setting_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
