/*
 * Holds one contact as a name plus public lists of phones, emails, organizations, websites,
 * addresses and notes, which callers fill directly. reset clears the object for reuse,
 * isEmptyContact reports whether anything is set, and toString renders a labelled text block. The
 * labels come from string resources through the application instance.
 */
package com.syteza.notes.main.common.share;

import android.util.Log;

import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class VCardContactParser {
    /**
     * Starts empty rather than null because isEmptyContact calls name.isEmpty() directly; only
     * toString checks for null.
     */
    public String name = "";
    public List<String> numbers = new ArrayList<String>();
    public List<String> emails = new ArrayList<String>();
    public List<String> organizations = new ArrayList<String>();
    public List<String> websites = new ArrayList<String>();
    public List<String> addresses = new ArrayList<String>();
    public List<String> notes = new ArrayList<String>();
    private static final String TAG = VCardContactParser.class.getSimpleName();

    /**
     * Clears the existing lists in place instead of replacing them, so any outside reference to a
     * list also sees it emptied.
     */
    public void reset() {
        name = "";
        numbers.clear();
        emails.clear();
        organizations.clear();
        websites.clear();
        addresses.clear();
        notes.clear();
    }
    public boolean isEmptyContact() {
        if (numbers.isEmpty() && emails.isEmpty() && organizations.isEmpty() && name.isEmpty() &&
                websites.isEmpty() && addresses.isEmpty() && notes.isEmpty()) {
            Log.d(TAG, "isEMpty");
            return true;
        }
        return false;
    }
    @Override
    public String toString() {
        // Output order is name, phones, emails, organizations, websites, addresses, notes, one
        // line each, and empty fields add nothing, so an empty contact yields an empty string.
        StringBuilder string = new StringBuilder();
        if (name != null && !"".equals(name)) {
            string.append(MainApplication.getInstance().getString(R.string.contact_name)).append(": ").append(name).append("\n");
        }
        toStringAppend(string,numbers,R.string.contact_phone);
        toStringAppend(string,emails,R.string.contact_email);
        toStringAppend(string,organizations,R.string.contact_organization);
        toStringAppend(string,websites,R.string.contact_website);
        toStringAppend(string,addresses,R.string.contact_address);
        toStringAppend(string,notes,R.string.contact_note);
        return string.toString();
    }
    // Numbers each entry when the list holds more than one value
    private void toStringAppend(StringBuilder string, List<String> mList, int contactWhat) {
        if (!mList.isEmpty()) {
            // For example, phones ["111","222"] give "<phone label>1: 111" and "<phone label>2:
            // 222", while a single phone gives "<phone label>: 111" with no index.
            if (mList.size() > 1) {
                int i = 1;
                for (String number : mList) {
                    string.append(MainApplication.getInstance().getString(contactWhat)).append(i).append(": ").append(number).append("\n");
                    i++;
                }
            } else {
                string.append(MainApplication.getInstance().getString(contactWhat)).append(": ").append(mList.get(0)).append("\n");
            }
        }
    }
}
