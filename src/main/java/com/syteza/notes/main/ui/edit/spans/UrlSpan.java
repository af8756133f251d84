/*
 * Clickable link span that colors its text with span_color and, when tapped, opens an action
 * dialog to open the url in a browser or copy it. Showing the dialog sends analytics event ZNO115
 * with type 3. Each choice or cancel then sends ZNO116 with a function value through sendEvent,
 * using one map shared by the dialog's listeners.
 */
package com.syteza.notes.main.ui.edit.spans;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.main.R;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.utils.Logger;

import java.util.HashMap;

import zui.app.ActionDialog;

public class UrlSpan extends ClickableSpan {
    private static final String TAG = "UrlSpan";

    private String url;
    private Activity activity;

    public UrlSpan(Activity act, String url) {
        activity = act;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        showUrlDialog(activity, url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Replaces the link color set by the parent with span_color and keeps the parent's
        // underline.
        ds.setColor(activity.getColor(R.color.span_color));
    }

    // Shows a dialog with the available actions for the url.
    private void showUrlDialog(Activity act, String url) {
        HashMap<String, String> linkClickShow = new HashMap<>();
        linkClickShow.put("type", "3");
        UeAnalyze.getInstance().onAppEvent("ZNO115", linkClickShow);
        Logger.d("notesBigData zno115 link: " + linkClickShow);

        HashMap<String, String> linkClick = new HashMap<>();
        linkClick.put("type", "3");
        ActionDialog.Builder builder = new ActionDialog.Builder(act);
        builder.setOptionItems(R.array.url_span_items,
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            try {
                                linkClick.put("function", "4");
                                sendEvent(linkClick);
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                if (url.startsWith("http")) {
                                    i.setData(Uri.parse(url));
                                } else {
                                    i.setData(Uri.parse("http://" + url));
                                }
                                act.startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Logger.e(e.getMessage());
                                Toast.makeText(act, R.string.not_found_browser_app, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            linkClick.put("function", "7");
                            sendEvent(linkClick);
                            Utils.copyString2Clipboard(act, url);
                            break;
                        // Any other index does nothing.
                        default:
                            break;
                    }
                }
        ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only records function 8.
                linkClick.put("function", "8");
                sendEvent(linkClick);
            }
        });
        builder.show();
    }

    private void sendEvent(HashMap<String, String> stringHashMap) {
        UeAnalyze.getInstance().onAppEvent("ZNO116", stringHashMap);
        Logger.d("notesBigData zno116 linkClick: " + stringHashMap);
    }
}
