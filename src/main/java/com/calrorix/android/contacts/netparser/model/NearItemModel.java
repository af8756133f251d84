/*
 * Holds four strings (display, tabType, sourceType, time) set once by the constructor;
 * writeToParcel puts them into a Parcel in declaration order, and NearDataModel carries a list of
 * these.
 */
package com.calrorix.android.contacts.netparser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvario.NearItemModelCreator;

/**
 * A yellow-page model, handed on as a Parcelable; the
 * fields are written in the order NearItemModelCreator reads them.
 */
public class NearItemModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new NearItemModelCreator();

    private final String display;
    private final String tabType;
    private final String sourceType;
    private final String time;

    public NearItemModel(String display, String tabType, String sourceType, String time) {
        this.display = display;
        this.tabType = tabType;
        this.sourceType = sourceType;
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // time is kept and written as a plain string, so no parsing or time zone applies here; a
        // null passes through as null.
        dest.writeString(display);
        dest.writeString(tabType);
        dest.writeString(sourceType);
        dest.writeString(time);
    }
}
