/*
 * Rebuilds CollectionDataModel from a single typed list of CollectionItemModel; the untyped
 * creator methods forward to readFromParcel and createArray.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.CollectionDataModel;
import com.calrorix.android.contacts.netparser.model.CollectionItemModel;

import java.util.ArrayList;

public final class CollectionDataModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public CollectionDataModel readFromParcel(Parcel parcel) {
        CollectionDataModel bean = null;
        // createTypedArrayList reads a length, then each element through
        // CollectionItemModel.CREATOR. A list written as null comes back null and this method
        // returns null, while an empty list still yields a model.
        ArrayList<CollectionItemModel> items = parcel.createTypedArrayList(CollectionItemModel.CREATOR);

        if (items != null) {
            bean = new CollectionDataModel(items);
        }
        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public CollectionDataModel[] createArray(int size) {
        return new CollectionDataModel[size];
    }

}
