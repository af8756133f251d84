package com.calrorix.android.contacts.netparser.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.valvario.CollectionDataModelCreator;

/**
 * A yellow-page model, handed on as a Parcelable; the
 * fields are written in the order CollectionDataModelCreator reads them.
 */
public class CollectionDataModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CollectionDataModelCreator();

    private final ArrayList<CollectionItemModel> items;

    public CollectionDataModel(ArrayList<CollectionItemModel> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }
}
