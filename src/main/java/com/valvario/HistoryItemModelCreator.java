/*
 * Parcelable creator for HistoryItemModel: createFromParcel forwards to readFromParcel, which
 * passes the parcel to the model's constructor, and newArray forwards to createArray.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.HistoryItemModel;

public final class HistoryItemModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public HistoryItemModel readFromParcel(Parcel parcel) {
        return new HistoryItemModel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public HistoryItemModel[] createArray(int size) {
        return new HistoryItemModel[size];
    }

}
