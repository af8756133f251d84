package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.DottingEventDataModel;

/**
 * Parcelable creator for DottingEventDataModel: createFromParcel forwards to readFromParcel, which
 * builds the model through its parcel constructor, and newArray forwards to createArray for typed
 * arrays.
 */
public final class DottingEventDataModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public DottingEventDataModel readFromParcel(Parcel parcel) {
        return new DottingEventDataModel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public DottingEventDataModel[] createArray(int size) {
        return new DottingEventDataModel[size];
    }

}
