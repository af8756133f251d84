/*
 * Parcelable creator for CategoryDetailNumber: createFromParcel forwards to readFromParcel, which
 * lets the model's parcel constructor read every field, and newArray forwards to createArray for a
 * typed array.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.CategoryDetailNumber;

public final class CategoryDetailNumberCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public CategoryDetailNumber readFromParcel(Parcel parcel) {
        return new CategoryDetailNumber(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public CategoryDetailNumber[] createArray(int size) {
        return new CategoryDetailNumber[size];
    }

}
