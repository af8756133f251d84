/*
 * Holds five strings for one service entry (type, status, time, name, icon), fixed by the
 * constructor, and writes them to a Parcel in that same order; describeContents returns 0, so no
 * file descriptors are flagged.
 */
package com.calrorix.android.contacts.netparser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvario.CategoryServiceItemCreator;

/**
 * A yellow-page model, handed on as a Parcelable; the
 * fields are written in the order CategoryServiceItemCreator reads them.
 */
public class CategoryServiceItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CategoryServiceItemCreator();

    private final String type;
    private final String status;
    private final String time;
    private final String name;
    private final String icon;

    public CategoryServiceItem(String type, String status, String time, String name, String icon) {
        this.type = type;
        this.status = status;
        this.time = time;
        this.name = name;
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All five values are strings, so swapping two of these calls would not fail anywhere but
        // would put each value into the wrong field on the reading side.
        dest.writeString(type);
        dest.writeString(status);
        dest.writeString(time);
        dest.writeString(name);
        dest.writeString(icon);
    }
}
