/*
 * Rebuilds NearDataModel from two strings and two typed lists, NearItemModel then NearMoreModel;
 * createFromParcel and newArray forward to the typed readFromParcel and createArray.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.NearDataModel;
import com.calrorix.android.contacts.netparser.model.NearItemModel;
import com.calrorix.android.contacts.netparser.model.NearMoreModel;

import java.util.ArrayList;

public final class NearDataModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public NearDataModel readFromParcel(Parcel parcel) {
        NearDataModel bean = null;
        // The reads are positional: type, title, the item list, then the more list, each list read
        // through its element's CREATOR, so the writer must use this same order.
        String type = parcel.readString();
        String title = parcel.readString();
        ArrayList<NearItemModel> list = parcel.createTypedArrayList(NearItemModel.CREATOR);
        ArrayList<NearMoreModel> more_list = parcel.createTypedArrayList(NearMoreModel.CREATOR);
        // All four must be non-null for a model to be built; an empty list counts as present, a
        // list written as null does not.
        if (type != null &&
                title != null &&
                list != null &&
                more_list != null) {
            bean = new NearDataModel(type, title, list, more_list);
        }
        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public NearDataModel[] createArray(int size) {
        return new NearDataModel[size];
    }

}
