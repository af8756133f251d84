/*
 * Rebuilds HistoryDataModel from one typed list of HistoryItemModel; the untyped creator methods
 * forward to the typed readFromParcel and createArray.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.HistoryDataModel;
import com.calrorix.android.contacts.netparser.model.HistoryItemModel;

import java.util.ArrayList;

public final class HistoryDataModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public HistoryDataModel readFromParcel(Parcel parcel) {
        HistoryDataModel bean = null;
        // Each element is read through HistoryItemModel.CREATOR. A list written as null gives null
        // here and so a null result, while an empty list still yields a model.
        ArrayList<HistoryItemModel> items = parcel.createTypedArrayList(HistoryItemModel.CREATOR);

        if (items != null) {
            bean = new HistoryDataModel(items);
        }
        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public HistoryDataModel[] createArray(int size) {
        return new HistoryDataModel[size];
    }

}
