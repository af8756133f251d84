/*
 * Rebuilds CollectionItemModel from five strings read in a fixed order; createFromParcel and
 * newArray forward to the typed readFromParcel and createArray.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.CollectionItemModel;

public final class CollectionItemModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public CollectionItemModel readFromParcel(Parcel parcel) {
        CollectionItemModel bean = null;
        // The order categorytName, showType, logo, desc, inforUrl is positional and must match how
        // the values were written; swapping two reads silently swaps the fields.
        String categorytName = parcel.readString();
        String showType = parcel.readString();
        String logo = parcel.readString();
        String desc = parcel.readString();
        String inforUrl = parcel.readString();

        // Every string must be non-null or null is returned instead of an item; blank strings are
        // not rejected here.
        if (categorytName != null &&
                showType != null &&
                logo != null &&
                desc != null &&
                inforUrl != null) {
            bean = new CollectionItemModel(categorytName, showType, logo, desc, inforUrl);
        }
        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public CollectionItemModel[] createArray(int size) {
        return new CollectionItemModel[size];
    }

}
