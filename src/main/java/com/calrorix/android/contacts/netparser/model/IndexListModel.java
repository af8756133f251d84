package com.calrorix.android.contacts.netparser.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.valvario.IndexListModelCreator;

/**
 * A yellow-page model, handed on as a Parcelable; the
 * fields are written in the order IndexListModelCreator reads them.
 */
public class IndexListModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new IndexListModelCreator();

    private final int id;
    private final String type;
    private final ArrayList<IndexItemModel> items;

    public IndexListModel(int id, String type, ArrayList<IndexItemModel> items) {
        this.id = id;
        this.type = type;
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeTypedList(items);
    }
}
