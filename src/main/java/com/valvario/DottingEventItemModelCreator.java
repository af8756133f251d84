package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.DottingEventItemModel;

/**
 * Parcelable creator for DottingEventItemModel: createFromParcel delegates to readFromParcel,
 * which leaves field reading to the model's parcel constructor, and newArray delegates to
 * createArray.
 */
public final class DottingEventItemModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public DottingEventItemModel readFromParcel(Parcel parcel) {
        return new DottingEventItemModel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public DottingEventItemModel[] createArray(int size) {
        return new DottingEventItemModel[size];
    }

}
