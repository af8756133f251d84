/*
 * Holds one string and three ints set by the constructor, and writes them to a Parcel as the
 * string followed by start_index, count and total in that order.
 */
package com.calrorix.android.contacts.netparser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvario.IndexItemModelCreator;

/**
 * A yellow-page model, handed on as a Parcelable; the
 * fields are written in the order IndexItemModelCreator reads them.
 */
public class IndexItemModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new IndexItemModelCreator();

    private final String data;
    private final int start_index;
    private final int count;
    private final int total;

    public IndexItemModel(String data, int start_index, int count, int total) {
        this.data = data;
        this.start_index = start_index;
        this.count = count;
        this.total = total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        // The three ints are written without any markers, so the reading side must take them with
        // readInt in exactly this order; a swap exchanges values with no error.
        dest.writeInt(start_index);
        dest.writeInt(count);
        dest.writeInt(total);
    }
}
