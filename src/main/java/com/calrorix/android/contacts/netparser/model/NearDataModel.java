/*
 * Groups a type and a title with two lists, NearItemModel entries and NearMoreModel entries, and
 * writes both strings and then both lists to a Parcel; the constructor keeps the caller's lists
 * themselves, not copies.
 */
package com.calrorix.android.contacts.netparser.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.valvario.NearDataModelCreator;

/**
 * A yellow-page model, handed on as a Parcelable; the
 * fields are written in the order NearDataModelCreator reads them.
 */
public class NearDataModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new NearDataModelCreator();

    private final String type;
    private final String title;
    private final ArrayList<NearItemModel> list;
    private final ArrayList<NearMoreModel> more_list;

    public NearDataModel(String type, String title, ArrayList<NearItemModel> list, ArrayList<NearMoreModel> more_list) {
        this.type = type;
        this.title = title;
        this.list = list;
        this.more_list = more_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(title);
        // writeTypedList writes the size, or -1 for a null list, then each element through its own
        // writeToParcel, so a null list and an empty one stay distinct.
        dest.writeTypedList(list);
        dest.writeTypedList(more_list);
    }
}
