/*
 * Runs LinkManager's analysis on a Chinese sentence holding a phone number, a URL and an email
 * address. The found entities come back as the obj of a message handled on a main-looper Handler.
 * spanText then marks up the body and hands the result to a listener. The test checks that each
 * span covers exactly its link text, and that clicking the URL span opens a dialog whose first
 * choice starts an ACTION_VIEW intent for that address.
 */
package com.syteza.notes.main.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrorix.android.data.BubbleEntity;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.edit.spans.EmailSpan;
import com.syteza.notes.main.ui.edit.spans.PhoneSpan;
import com.syteza.notes.main.ui.edit.spans.UrlSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The smart links of a note: found by the SDK, set on the body, and a link opening its app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LinkManagerTest {

    @Test
    public void phoneUrlAndMailBecomeLinksAndTheUrlOpensTheBrowser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UeAnalyze.init(activity.getApplication());
        String body = "电话13812345678，资料见https://example.com/a 或发邮件到bob@example.org";
        LinkManager links = new LinkManager(activity);
        AtomicReference<List<BubbleEntity>> found = new AtomicReference<>();
        // The callback stores the list carried in msg.obj; analyze gets a message from this
        // handler, so the result arrives on the main looper.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            found.set((List<BubbleEntity>) msg.obj);
            return true;
        });
        // Until the message comes back, found stays null.
        links.analyze(body, 7L, handler.obtainMessage());
        // Up to 300 rounds of 100 ms sleep plus 100 ms of looper time, about 30 s, for the
        // asynchronous analysis.
        for (int i = 0; i < 300 && found.get() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AtomicReference<SpannableStringBuilder> shown = new AtomicReference<>();
        // The listener receives the marked-up text, and shown::set keeps it for the asserts.
        links.setOnSpanTextListener(shown::set);
        links.spanText(activity, new SpannableStringBuilder(body), found.get());

        Spanned text = shown.get();
        assertEquals("13812345678", spanText(text, text.getSpans(0, text.length(), PhoneSpan.class)[0]));
        assertEquals("bob@example.org", spanText(text, text.getSpans(0, text.length(), EmailSpan.class)[0]));
        UrlSpan url = text.getSpans(0, text.length(), UrlSpan.class)[0];
        assertEquals("https://example.com/a", spanText(text, url));

        // Clicking the link opens a choice dialog rather than starting the browser directly.
        url.onClick(new TextView(activity));
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        choices.performItemClick(null, 0, 0); // open
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("https://example.com/a"));
    }

    /**
     * Depth-first search in child order for the dialog's ListView; null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The characters between the span's start and end, for comparing with the expected link text.
     */
    private static String spanText(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }
}
