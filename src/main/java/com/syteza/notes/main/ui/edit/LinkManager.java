/*
 * Finds linkable entities in note text with SmsEntityLoader and turns them into clickable email,
 * date, phone and URL spans. analyze gives the text to the loader, and a result returned at once
 * or delivered later through the callback goes through sendMessage. sendMessage posts the entity
 * list on the caller's Message unless stopLoad has been called. spanText takes such a list and the
 * text, adds spans to a SpannableStringBuilder copy, and then hands that copy to the registered
 * listener. removeLink strips every ClickableSpan from a Spannable.
 */
package com.syteza.notes.main.ui.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;

import com.calrorix.android.core.SmsEntityLoader;
import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.SmsEntity;
import com.calrorix.android.data.bubbleAction.ActionBase;
import com.calrorix.android.data.bubbleAction.DateReminderAction;
import com.calrorix.sdk.bubble.BubbleUtils;
import com.syteza.notes.main.common.global.Constants;
import com.syteza.notes.main.ui.edit.spans.DateSpan;
import com.syteza.notes.main.ui.edit.spans.EmailSpan;
import com.syteza.notes.main.ui.edit.spans.PhoneSpan;
import com.syteza.notes.main.ui.edit.spans.UrlSpan;
import com.syteza.notes.main.utils.DeviceUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能联想的控制类
 *
 */

public class LinkManager {
    private static final String TAG = "LinkManager";
    /**
     * Set once by stopLoad and never cleared. After that, sendMessage posts nothing, even for
     * callbacks already on their way.
     */
    private boolean stop = false;
    private Context context;
    /**
     * The loader is obtained with the application context.
     */
    private final SmsEntityLoader mSmsEntityLoader;
    private onSpanTextListener mSpanTextListener;

    public LinkManager(Context context) {
        this.context = context;
        mSmsEntityLoader = SmsEntityLoader.getInstance(context.getApplicationContext());
    }

    public void setOnSpanTextListener(onSpanTextListener mSpanTextListener) {
        this.mSpanTextListener = mSpanTextListener;
    }

    /**
     * 开始智能联想，获取解析到的数据
     *
     * @param body
     * @param newBodyMessageId
     * @param message
     */
    public void analyze(String body, long newBodyMessageId, final Message message) {
        // The loader either returns the entity at once or delivers it later through the callback,
        // and both paths end in sendMessage with the same Message.
        SmsEntity smsEntity = mSmsEntityLoader.loadSmsEntity(newBodyMessageId, body,
                "", System.currentTimeMillis(), (messageId, loadedEntity) -> {
                    sendMessage(loadedEntity, message);
                });
        if (smsEntity != null) {
            sendMessage(smsEntity, message);
        }
    }

    private void sendMessage(SmsEntity smsEntity, final Message message) {
        List<BubbleEntity> list;
        if (smsEntity != null) {
            // A null entity or a null entity list means nothing is posted, so the Message's target
            // is never notified.
            list = smsEntity.getAllEntities(2);
            if (!stop && list != null) {
                message.what = Constants.ID_LINK_DATA_MESSAGE;
                message.obj = list;
                message.sendToTarget();
            }
        }
    }

    /**
     * 停止
     */
    public void stopLoad() {
        stop = true;
        mSmsEntityLoader.stop();
    }

    /**
     * callback for "spanText" method.
     *
     */
    public interface onSpanTextListener {
        void onSpanTextListener(SpannableStringBuilder spannableString);
    }

    /**
     * 联想解析到的数据设置样式变化
     *
     * @param mActivity
     * @param spannableString
     */
    public void spanText(final Activity mActivity, final Spannable spannableString, final List<BubbleEntity> result) {
        // str is a plain copy used for searching, and ssb receives the spans, so the caller's
        // Spannable is never modified.
        String str = spannableString.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(spannableString);
        // When this region check is true, no spans are added, but the listener still receives the
        // unchanged copy below.
        if (!DeviceUtils.isRegionRow()) {
            try {
                String matchedWords;
                int index;
                // Date words already linked. setDataSpan links every occurrence at once, so a
                // later entity with the same words is skipped.
                List<String> repeatStringList = new ArrayList<>();
                for (BubbleEntity tempObj : result) {
                    List<ActionBase> actionBases = tempObj.getActions();
                    if (actionBases == null) {
                        // A null action list skips only this entity; the remaining entities are
                        // still linked.
                        continue;
                    }
                    // Only entities with exactly one action are linked, and entities with more
                    // actions are logged and passed over.
                    if (actionBases.size() == 1) {
                        index = tempObj.getIndex();
                        matchedWords = tempObj.getMatchedWords();
                        int endIndex = index + matchedWords.length();
                        // For example, index 5 with "abc" gives endIndex 8. endIndex falls below
                        // index only when the addition overflows.
                        if (index < 0 || endIndex < 0 || endIndex < index) {
                            Logger.d("link index error matched words is:" + matchedWords);
                            continue;
                        }
                        String tempStr = str;
                        // The entity is skipped when its words do not occur anywhere in the text,
                        // which also guarantees that later searches find at least one match.
                        if (!tempStr.contains(matchedWords)) {
                            continue;
                        }
                        ActionBase actionBase = actionBases.get(0);
                        // Email spans use the reported index directly. Before the span is set, a
                        // phone span found over the address's user-name part is removed.
                        if (actionBase.action == 9) {
                            removePhoneSpansInEmailSpan(index, matchedWords, ssb);
                            ssb.setSpan(new EmailSpan(mActivity, matchedWords), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (actionBase.action == 21) {
                            List<String> pkgs = new ArrayList<>();
                            pkgs.add("com.google.android.calendar");
                            pkgs.add("com.syteza.calendar");
                            if (!Utils.isIntentAvailable(context, getDateIntent(), pkgs)) {
                                continue;
                            }
                            if (!(actionBase instanceof DateReminderAction)) {
                                continue;
                            }
                            long startTime = ((DateReminderAction) actionBase).startTime;
                            long endTime = ((DateReminderAction) actionBase).endTime;
                            if (repeatStringList.contains(matchedWords)) {
                                continue;
                            }
                            repeatStringList.add(matchedWords);
                            setDataSpan(ssb, mActivity, matchedWords, tempStr, startTime, endTime);
                        } else if (actionBase.action == 22) {
                            // Phone spans are created only when the words pass
                            // Utils.isPhoneNumber, and other entities of this action are ignored.
                            if (Utils.isPhoneNumber(matchedWords)) {
                                Logger.d("matched phone number is: " + matchedWords);
                                // Phone and URL spans are placed at the occurrence in the text
                                // nearest the reported index.
                                int[] range = resetSpanRange(str, matchedWords, index);
                                ssb.setSpan(new PhoneSpan(mActivity, matchedWords), range[0], range[1],
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else if (actionBase.action == 3) {
                            int[] range = resetSpanRange(str, matchedWords, index);
                            ssb.setSpan(new UrlSpan(mActivity, matchedWords), range[0], range[1],
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                    } else {
                        Logger.e("LinkManagerspanText error :: size > 1");
                    }
                }
            } catch (Exception e) {
                // Any exception, for example a span range past the end of the text, abandons the
                // remaining entities. Spans already set stay, and the listener below is still
                // called.
                Logger.e("spanText error :: " + e);
            }
        }
        if (mSpanTextListener != null) {
            mSpanTextListener.onSpanTextListener(ssb);
        }
    }

    /**
     * 日历spane设置
     *
     * @param ssb
     * @param mActivity
     * @param tempStr
     * @param str
     * @param startTime
     * @param endTime
     */
    private void setDataSpan(SpannableStringBuilder ssb, final Activity mActivity, String tempStr, String str,
                             long startTime, long endTime) {
        // 第一次联想到的日期
        int startIndex = str.indexOf(tempStr);
        // Here tempStr holds the matched words and str the whole text, matching how spanText
        // passes them. spanText has already checked that str contains tempStr, so startIndex is
        // not -1.
        int lastIndex = startIndex + tempStr.length();
        ssb.setSpan(new DateSpan(mActivity, tempStr, str, startTime, endTime), startIndex, lastIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 循环判断相同的联想文字将其赋予span
        while (str.indexOf(tempStr, lastIndex) != -1) {
            // Each search resumes at the end of the previous match, so occurrences never overlap.
            // For example, "aa" in "aaaa" is linked at 0 and 2.
            startIndex = str.indexOf(tempStr, lastIndex);
            lastIndex = startIndex + tempStr.length();
            ssb.setSpan(new DateSpan(mActivity, tempStr, str, startTime, endTime), startIndex, lastIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * If the system calendar package is installed, the intent is ACTION_INSERT with the event URL
     * from BubbleUtils, and otherwise ACTION_EDIT with the event MIME type. spanText uses it only
     * to check whether a calendar app can handle dates.
     */
    private Intent getDateIntent() {
        String dateString = BubbleUtils.getCalenderEventUrl();
        String phonePkg = "com.android.calendar";
        Intent intent;
        if (Utils.isPackageInstalled(context, phonePkg)) {
            intent = new Intent(Intent.ACTION_INSERT).setData(Uri.parse(dateString));

        } else {
            intent = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event");

        }
        return intent;
    }

    private void removePhoneSpansInEmailSpan(int startIndex, String emailStr, SpannableStringBuilder ssb) {
        String userName = emailStr.split("@")[0];
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        PhoneSpan[] phoneSpans = ssb.getSpans(startIndex, startIndex + userName.length(), PhoneSpan.class);
        if (phoneSpans != null && phoneSpans.length > 0) {
            Logger.d("remove PhoneSpan in EmailSpan");
            ssb.removeSpan(phoneSpans[0]);
        }
    }

    /**
     * 清除联想span
     *
     * @param s
     */
    public void removeLink(Spannable s) {
        // Removes every ClickableSpan across the whole text, whichever code added it, not just the
        // spans made by spanText.
        int length = s.length();
        ClickableSpan[] spans = s.getSpans(0, length, ClickableSpan.class);
        if (spans == null || spans.length < 1) {
            return;
        }
        int len = spans.length;
        for (int i = 0; i < len; i++) {
            s.removeSpan(spans[i]);
        }
    }

    /**
     * 重设span的范围，用于解决智能联想到规则边界问题
     *
     * @param str
     * @param matchedWords
     * @return
     */
    private int[] resetSpanRange(String str, String matchedWords) {
        // Takes the first occurrence. For example, "ab" in "abcab" gives [0, 2].
        int startIndex = str.indexOf(matchedWords);
        int endIndex = startIndex + matchedWords.length();
        return new int[]{startIndex, endIndex};
    }

    /**
     * Picks whichever occurrence lies closer to the reported index, and a tie goes to the earlier
     * one. For "ab ab ab" with index 4, before is 3 and after is 6, and 4 - 3 = 1 is not more than
     * 6 - 4 = 2, so the range is [3, 5].
     */
    private int[] resetSpanRange(String str, String matchedWords, int index) {
        int before = str.lastIndexOf(matchedWords, index);
        int after = str.indexOf(matchedWords, index);
        int startIndex;
        if (before < 0) {
            startIndex = after;
        } else if (after < 0) {
            startIndex = before;
        } else {
            startIndex = (index - before <= after - index) ? before : after;
        }
        return new int[]{startIndex, startIndex + matchedWords.length()};
    }
}
