/*
 * Rebuilds IndexItemModel from a string followed by three ints (start index, count, total);
 * createFromParcel and newArray forward to the typed readFromParcel and createArray.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.IndexItemModel;

public final class IndexItemModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public IndexItemModel readFromParcel(Parcel parcel) {
        IndexItemModel bean = null;
        String data = parcel.readString();
        int start_index = parcel.readInt();
        int count = parcel.readInt();
        int total = parcel.readInt();
        // Only the string can be null, so it alone decides whether a model or null is returned;
        // the ints are passed on as read.
        if (data != null) {
            bean = new IndexItemModel(data, start_index, count, total);
        }
        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public IndexItemModel[] createArray(int size) {
        return new IndexItemModel[size];
    }

}
