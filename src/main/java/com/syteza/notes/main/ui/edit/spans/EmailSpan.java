/*
 * Clickable email address in a note, drawn in the span color, that opens a dialog to send mail to
 * it, save it to a contact or copy it. Opening the dialog logs ZNO115 with type 4. Each button
 * then logs ZNO116 with its function code through one map shared by the dialog's callbacks.
 */
package com.syteza.notes.main.ui.edit.spans;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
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

public class EmailSpan extends ClickableSpan {
    private static final String TAG = "EmailSpan";

    private String email;
    private Activity activity;

    public EmailSpan(Activity activity, String currentEmail) {
        this.activity = activity;
        this.email = currentEmail;
    }

    @Override
    public void onClick(View widget) {
        showEmailDialog(activity, email);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(activity.getColor(R.color.span_color));
    }

    private void showEmailDialog(Activity activity, String email) {
        HashMap<String, String> spanClick = new HashMap<>();
        spanClick.put("type", "4");
        UeAnalyze.getInstance().onAppEvent("ZNO115", spanClick);
        Logger.d("notesBigData zno115 email: " + spanClick);

        HashMap<String, String> emailClick = new HashMap<>();
        emailClick.put("type", "4");
        ActionDialog.Builder builder = new ActionDialog.Builder(activity);
        // which is the row index in R.array.email_span_items, so the cases must follow that
        // array's order.
        builder.setOptionItems(R.array.email_span_items, (dialog, which) -> {
            switch (which) {
                case 0:
                    //send
                    try {
                        // The event is sent before the launch, so it is recorded even when no mail
                        // app is found and the toast appears instead.
                        emailClick.put("function", "5");
                        sendEvent(emailClick);
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:" + email));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, R.string.not_found_mail_app, Toast.LENGTH_SHORT).show();
                        Logger.e(e.toString());
                    }
                    break;
                case 1:
                    //save
                    try {
                        emailClick.put("function", "6");
                        sendEvent(emailClick);
                        // INSERT_OR_EDIT with the contact item type lets the contacts app choose
                        // between a new and an existing contact, with the email prefilled.
                        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(e.getMessage());
                        Toast.makeText(activity, R.string.not_found_contacts_app, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    //copy
                    emailClick.put("function", "7");
                    sendEvent(emailClick);
                    Utils.copyString2Clipboard(activity, email);
                    break;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports function 8, overwriting the function key in the same shared map.
                emailClick.put("function", "8");
                sendEvent(emailClick);
            }
        });
        builder.show();
    }

    /**
     * Both the option and cancel paths go through here, so every action lands under ZNO116 with
     * the map's current type and function.
     */
    private void sendEvent(HashMap<String, String> map) {
        UeAnalyze.getInstance().onAppEvent("ZNO116", map);
        Logger.d("notesBigData zno116 emailClick: " + map);
    }
}
