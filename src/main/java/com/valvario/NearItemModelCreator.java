/*
 * Rebuilds NearItemModel from four strings read in a fixed order; the untyped creator methods
 * forward to the typed readFromParcel and createArray.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.NearItemModel;

public final class NearItemModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public NearItemModel readFromParcel(Parcel parcel) {
        NearItemModel bean = null;
        // Reads display, tabType, sourceType and time in this order, which must match the write
        // order, since Parcel values carry no names.
        String display = parcel.readString();
        String tabType = parcel.readString();
        String sourceType = parcel.readString();
        String time = parcel.readString();
        // If any of the four is null the method returns null rather than an item.
        if (display != null &&
                tabType != null &&
                sourceType != null &&
                time != null) {
            bean = new NearItemModel(display, tabType, sourceType, time);
        }
        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public NearItemModel[] createArray(int size) {
        return new NearItemModel[size];
    }

}
