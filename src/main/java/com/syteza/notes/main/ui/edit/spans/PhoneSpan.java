/*
 * Clickable phone-number span that colors its text with span_color and, when tapped, opens an
 * action dialog to call, save as a contact, send a message to, or copy the number. On a Wi-Fi pad,
 * as reported by DeviceUtils, the dialog uses a list without the call item, so each option index
 * there is one lower than in the phone list. Showing the dialog sends analytics event ZNO115, and
 * each choice or cancel sends ZNO116 through sendEvent, using one map per dialog whose function
 * value each choice overwrites. Saving a contact goes through launchAddContactActivity and
 * startExternalActivity, which turn a missing contacts app into a toast.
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

import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.main.R;
import com.syteza.notes.main.utils.DeviceUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.PermissionUtils;

import java.util.HashMap;

import zui.app.ActionDialog;

public class PhoneSpan extends ClickableSpan {
    private static final String TAG = "PhoneSpan";

    /**
     * Held for the span's lifetime; it supplies the color in updateDrawState and is the context
     * for the dialog and for every activity started from it.
     */
    private Activity activity;
    private String phone;

    public PhoneSpan(Activity act, String phone) {
        activity = act;
        this.phone = phone;
    }

    @Override
    public void onClick(View widget) {
        showPhoneNumberDialog(activity, phone);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The parent call applies the link underline and link color; the color is then replaced
        // with span_color.
        super.updateDrawState(ds);
        ds.setColor(activity.getColor(R.color.span_color));
    }

    // Shows a dialog with the available actions for the phone number.
    private void showPhoneNumberDialog(Activity act, String phone) {
        // Both maps carry type 2; the first is used only for the dialog-shown event, and the
        // second is shared by all of the dialog's listeners.
        HashMap<String, String> phoneClickShow = new HashMap<>();
        phoneClickShow.put("type", "2");
        UeAnalyze.getInstance().onAppEvent("ZNO115", phoneClickShow);
        Logger.d("notesBigData zno115 phone: " + phoneClickShow);

        HashMap<String, String> phoneClick = new HashMap<>();
        phoneClick.put("type", "2");
        ActionDialog.Builder builder = new ActionDialog.Builder(act);
        if (DeviceUtils.isWifiPad()) {
            builder.setOptionItems(R.array.phone_span_items_no_phone,
                    (dialog, which) -> {
                        switch (which) {
                            case 0: //save contacts
                                phoneClick.put("function", "6");
                                sendEvent(phoneClick);
                                launchAddContactActivity(act, phone);
                                break;
                            case 1: //start messaging app
                                try {
                                    phoneClick.put("function", "3");
                                    sendEvent(phoneClick);
                                    // ACTION_SENDTO with an smsto: URI lets the messaging app open
                                    // a message addressed to the number.
                                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                                    act.startActivity(smsIntent);
                                    break;
                                } catch (ActivityNotFoundException | SecurityException e) {
                                    Toast.makeText(act, R.string.not_found_sms_app, Toast.LENGTH_SHORT).show();
                                    Logger.e(e.toString());
                                    break;
                                } catch (Exception e) {
                                    Logger.e("start message activity: " + e.getMessage());
                                }
                                // any other failure falls through to copying the number
                            case 2: //copy string
                                phoneClick.put("function", "7");
                                sendEvent(phoneClick);
                                Utils.copyString2Clipboard(act, phone);
                                break;
                        }
                    }
            ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling records function 8 under the same type and takes no other action.
                    phoneClick.put("function", "8");
                    sendEvent(phoneClick);
                }
            });

        } else {
            builder.setOptionItems(R.array.phone_span_items,
                    (dialog, which) -> {
                        switch (which) {
                            case 0:
                                try {
                                    // The number is stored through Utils before the permission
                                    // check, so it is set even when the call does not start here.
                                    Utils.setPhoneNumber(phone);
                                    boolean permissionCall = PermissionUtils
                                            .requestCallPhonePermission(activity);
                                    // When requestCallPhonePermission returns true, or on a Wi-Fi
                                    // pad, the case ends without dialing and without sending the
                                    // function event.
                                    if (permissionCall || DeviceUtils.isWifiPad()) {
                                        break;
                                    }
                                    phoneClick.put("function", "2");
                                    sendEvent(phoneClick);
                                    Intent action = new Intent();
                                    // ACTION_CALL dials at once instead of opening the dialer,
                                    // which is why the call permission is checked first.
                                    action.setAction(Intent.ACTION_CALL);
                                    action.setData(Uri.parse("tel:" + phone));
                                    act.startActivity(action);
                                    Logger.d("begin call phone");
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(act, R.string.no_application_response, Toast.LENGTH_SHORT).show();
                                    Logger.e("showPhoneNumberDialog :: " + e.getMessage());
                                }
                                break;
                            case 1: //save contacts
                                phoneClick.put("function", "6");
                                sendEvent(phoneClick);
                                launchAddContactActivity(act, phone);
                                break;
                            case 2: //start messaging app
                                try {
                                    phoneClick.put("function", "3");
                                    sendEvent(phoneClick);
                                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                                    act.startActivity(smsIntent);
                                    break;
                                } catch (ActivityNotFoundException | SecurityException e) {
                                    Toast.makeText(act, R.string.not_found_sms_app, Toast.LENGTH_SHORT).show();
                                    Logger.e(e.toString());
                                    break;
                                } catch (Exception e) {
                                    Logger.e("start message activity: " + e.getMessage());
                                }
                                // any other failure falls through to copying the number
                            case 3: //copy string
                                phoneClick.put("function", "7");
                                sendEvent(phoneClick);
                                Utils.copyString2Clipboard(act, phone);
                                break;
                        }
                    }
            ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    phoneClick.put("function", "8");
                    sendEvent(phoneClick);
                }
            });
        }
        builder.show();
    }

    /**
     * Each dialog choice is reported as event ZNO116 with the current type and function values,
     * and is also logged.
     */
    private void sendEvent(HashMap<String, String> stringHashMap) {
        UeAnalyze.getInstance().onAppEvent("ZNO116", stringHashMap);
        Logger.d("notesBigData zno116 phoneClick: " + stringHashMap);
    }

    public void launchAddContactActivity(Context act, String phone) {
        // ACTION_INSERT_OR_EDIT with the contact item type lets the user add the number to a new
        // or an existing contact; the phone extra pre-fills the number.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/contact");
        intent.putExtra("phone", phone);
        startExternalActivity(act, intent);
    }

    private void startExternalActivity(Context act, Intent i) {
        try {
            act.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Logger.e(ex.getMessage());
            Toast.makeText(act, R.string.not_found_contacts_app, Toast.LENGTH_SHORT).show();
        }
    }
}
