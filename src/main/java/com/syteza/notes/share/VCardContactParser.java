/*
 * Holds one contact's fields as public, directly mutable lists that callers fill in, then renders
 * them with toString() into labelled lines using string resources from the stored Context. reset()
 * returns every field to empty so an instance can be refilled, and isEmptyContact() reports
 * whether all seven fields are empty.
 */
package com.syteza.notes.share;

import android.content.Context;
import android.util.Log;

import com.syteza.notes.R;

import java.util.ArrayList;
import java.util.List;

public class VCardContactParser {

    private static final String TAG = VCardContactParser.class.getSimpleName();
    // 名片上的数据
    public String name = "";
    public List<String> numbers = new ArrayList<String>();
    public List<String> emails = new ArrayList<String>();
    public List<String> organizations = new ArrayList<String>();
    public List<String> websites = new ArrayList<String>();
    public List<String> addresses = new ArrayList<String>();
    public List<String> notes = new ArrayList<String>();
    /**
     * Used only to look up the label strings, so toString needs a Context that can resolve those
     * resources.
     */
    private Context mContext;

    public VCardContactParser(Context context) {
        this.mContext = context;
    }

    protected void reset() {
        name = "";
        numbers.clear();
        emails.clear();// 清空联系人信息
        organizations.clear();
        websites.clear();
        addresses.clear();
        notes.clear();
    }

    /**
     * Calls isEmpty on name directly, so it requires name to be non-null, unlike toString, which
     * checks for null.
     */
    public boolean isEmptyContact() {
        if (numbers.isEmpty() && emails.isEmpty() && organizations.isEmpty()
                && name.isEmpty() && websites.isEmpty() && addresses.isEmpty() && notes.isEmpty()) {
            Log.d(TAG, "isEMpty");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Emits sections in a fixed order (name, phones, emails, organizations, websites,
        // addresses, notes), skips empty ones, and returns an empty string when every field is
        // empty.
        StringBuilder builder = new StringBuilder();
        // A null or empty name produces no name line.
        if (name != null && !name.equals("")) {
            builder.append(mContext.getString(R.string.contact_name) + ": " + name);
            builder.append("\n");
        }
        if (!numbers.isEmpty()) {
            // A single entry gets an unnumbered label, while several get labels numbered from 1
            // with no space. Two numbers a and b give label1: a and label2: b on separate lines,
            // and one number gives label: a, where label is the resource text.
            if (numbers.size() > 1) {
                int index = 1;
                for (String str : numbers) {
                    builder.append(mContext.getString(R.string.contact_phone) + index + ": " + str);
                    builder.append("\n");
                    index++;
                }
            } else {
                builder.append(mContext.getString(R.string.contact_phone) + ": " + numbers.get(0));
                builder.append("\n");
            }
        }

        if (!emails.isEmpty()) {
            if (emails.size() > 1) {
                int index = 1;
                for (String str : emails) {
                    builder.append(mContext.getString(R.string.contact_email) + index + ": " + str);
                    builder.append("\n");
                    index++;
                }
            } else {
                builder.append(mContext.getString(R.string.contact_email) + ": " + emails.get(0));
                builder.append("\n");
            }
        }
        if (!organizations.isEmpty()) {
            if (organizations.size() > 1) {
                int index = 1;
                for (String str : organizations) {
                    builder.append(mContext.getString(R.string.contact_organization) + index + ": " + str);
                    builder.append("\n");
                    index++;
                }
            } else {
                builder.append(mContext.getString(R.string.contact_organization) + ": " + organizations.get(0));
                builder.append("\n");
            }
        }
        if (!websites.isEmpty()) {
            if (websites.size() > 1) {
                int index = 1;
                for (String str : websites) {
                    builder.append(mContext.getString(R.string.contact_website) + index + ": " + str);
                    builder.append("\n");
                    index++;
                }
            } else {
                builder.append(mContext.getString(R.string.contact_website) + ": " + websites.get(0));
                builder.append("\n");
            }
        }
        if (!addresses.isEmpty()) {
            if (addresses.size() > 1) {
                int index = 1;
                for (String str : addresses) {
                    builder.append(mContext.getString(R.string.contact_address) + index + ": " + str);
                    builder.append("\n");
                    index++;
                }
            } else {
                builder.append(mContext.getString(R.string.contact_address) + ": " + addresses.get(0));
                builder.append("\n");
            }
        }
        if (!notes.isEmpty()) {
            if (notes.size() > 1) {
                int index = 1;
                for (String str : notes) {
                    builder.append(mContext.getString(R.string.contact_note) + index + ": " + str);
                    builder.append("\n");
                    index++;
                }
            } else {
                builder.append(mContext.getString(R.string.contact_note) + ": " + notes.get(0));
                builder.append("\n");
            }
        }

        return builder.toString();
    }
}
